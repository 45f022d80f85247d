/*
 * Shows eight buttons in a 3-3-2 grid inside a framed panel centred on the screen, and lets keys
 * move the selection and pick a button. The constructor sizes the panel and builds the buttons
 * into a Dialog. It then places the buttons row by row and hands the Dialog to the screen.
 * Choosing an available button stores a mode in Screens.settings, clears Screens.screens[1] and
 * sets new soft-key labels on Screens.screens[0]. Key code 99 or a tap in the bottom-left corner
 * runs the same clear-and-relabel path without choosing anything.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen {
    /**
     * The labels map to grid indices 0 to 7 in row-major order, which is the order that update's
     * movement rules and onClick's mode table assume.
     */
    private static String[] menuLabels = new String[] {
            "排行", "成就", "挑战", "好友",
            "动态", "消息", "逛逛", "设置"
    };
    /**
     * This is static, so every new screen replaces the buttons built by the previous one.
     */
    private static Button[] menuItems;
    private Dialog list;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    private int padding;
    private int inset;
    private int cursorY;

    private static Image background = null;

    public MainMenuScreen() {
        this.padding = 12;
        this.inset = 4;
        this.cursorY = 0;

        ((Screen) Screens.screens[0]).softKeyLabels = new String[] { "返回", "" };
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        applyLayout((byte) 5);
        // The inner rectangle is copied from the clip area that applyLayout set, and the panel is
        // centred inside it below.
        this.innerLeft = this.clipLeft;
        this.innerTop = this.clipTop;
        this.innerWidth = this.clipWidth;
        this.innerHeight = this.clipHeight;

        // panelY is still 0 at this point, so cursorY starts at the padding, 12, and then serves
        // as the y of each button row.
        this.cursorY = this.panelY + this.padding;
        this.panelHeight = 115;
        // Example: clipWidth 240 gives a panel 200 wide, starting at innerLeft + 20.
        this.panelWidth = (this.clipWidth * 5) / 6;
        this.panelX = this.innerLeft + ((this.clipWidth - this.panelWidth) / 2);
        this.panelY = this.innerTop + ((this.innerHeight - this.panelHeight) / 2);

        this.list = new Dialog();
        this.list.plainRows = false;

        menuItems = new Button[8];

        Font itemFont = Engine.inputState.screenWidth > 200 ? Fonts.large : Fonts.medium;
        int i = 0;
        while (i < menuItems.length) {
            menuItems[i] = new Button(menuLabels[i], itemFont, itemFont.stringWidth(menuLabels[i]));
            menuItems[i].style = 2;
            menuItems[i].height = 21;
            // The available flag decides in onClick whether selecting this button does anything.
            menuItems[i].available = Screens.itemFlags[i];
            this.list.addItem(menuItems[i]);
            ++i;
        }

        // This is the width of each of the three columns: the panel width less the inset on both
        // sides, a 9-pixel margin at each side and two 12-pixel gaps. For example, panelWidth 200
        // and inset 4 give (192 - 42) / 3 = 50.
        int itemWidth = ((this.panelWidth - (this.inset << 1)) - 9 - 9 - 12 - 12) / 3;
        i = 0;
        while (i < menuItems.length) {
            BaseItem item;
            item = menuItems[i];
            // With itemWidth 50, columns 0, 1 and 2 sit at x 9, 71 and 133.
            item.x = 9 + (i % 3 * (itemWidth + 12));
            item.width = itemWidth;

            // Each row after the first moves down by the previous button's height plus 4, so with
            // height 21 the rows sit at y 12, 37 and 62.
            if (i % 3 == 0 && i > 0) {
                this.cursorY += menuItems[(i - 1)].height + 4;
            }

            item.y = this.cursorY;
            ++i;
        }

        // Adding the last row's height makes cursorY the total content height, e.g. 62 + 25 = 87.
        this.cursorY += menuItems[2].height + 4;

        this.list.setBounds(this.panelX + this.inset, this.panelY + this.padding, this.panelWidth - (this.inset << 1),
                this.cursorY);
        this.list.contentHeight = this.cursorY;
        // Index 4 is the middle button of the second row.
        this.list.setIndex(4);

        this.setDialog(this.list);
    }

    public final void paint(Graphics g) {
        if (background == null) {
            // The gradient is cached in a static field, so it is built once at the first paint's
            // clip size and reused after that.
            background = Draw.createGradient(0, 5000, clipWidth, clipHeight);
        }

        g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
        g.drawImage(background, clipLeft, clipTop, 20);

        g.setColor(0xC1D5E0);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);

        Draw.drawFrame(g, 0x2E94D4, panelX, panelY, panelWidth, panelHeight);

        g.setColor(0);
    }

    private static void updateSoftKeys() {
        Object[] screens = Screens.screens;
        // The labels depend on whether the base screen is a GameScreen.
        if (screens[0] instanceof GameScreen) {
            ((Screen) screens[0]).softKeyLabels = new String[] { "菜单", "返回游戏" };
        } else {
            ((Screen) screens[0]).softKeyLabels = new String[] { "菜单", "上一级" };
        }
    }

    public final void update() {
        super.update();
        if (Engine.inputState.keyCode == 99) {
            Screens.screens[1] = null;
            updateSoftKeys();
            return;
        }

        // Grid moves for the 3-3-2 layout (rows 0-2, 3-5 and 6-7). Up subtracts 3 from any index
        // in the second or third row. Left and right stop at the row edges: 0, 3 and 6 on the
        // left, 2, 5 and 7 on the right. Down adds 3, except that 5 goes to 7 because index 8 does
        // not exist. Down does nothing on the bottom row.
        switch (Engine.inputState.keyCode) {
            case 1:
                if (list.index >= 3) {
                    list.setIndex((list.index - 3));
                }
                break;
            case 2:
                if (list.index != 0 && list.index != 3 && list.index != 6) {
                    list.setIndex((list.index - 1));
                }
                break;
            case 5:
                if (list.index != 2 && list.index != 5 && list.index != 7) {
                    list.setIndex((list.index + 1));
                }
                break;
            case 6:
                if (list.index == 5) {
                    list.setIndex(7);
                } else if (list.index < 6) {
                    list.setIndex((list.index + 3));
                }
                break;
            case 8:
                // Only key code 8 is forwarded to the list, so the list's own handling runs only
                // for that key.
                list.update();
                break;
        }
    }

    public final void onClick(Object source, int command) {
        if (source == list) {
            // Selecting an unavailable button is ignored and leaves every screen and label as it
            // was.
            if (((Button) list.getSelectedItem()).available) {
                Screens.screens[1] = null;
                // The selected index plus one picks the mode. Slot 4 (index 3) gives mode 5, slot
                // 5 (index 4) gives mode 0, and every other slot gives its own number.
                switch ((list.index) + (1)) {
                    case 1:
                        Screens.settings.mode = 1;
                        break;
                    case 2:
                        Screens.settings.mode = 2;
                        break;
                    case 3:
                        Screens.settings.mode = 3;
                        break;
                    case 4:
                        Screens.settings.mode = 5;
                        break;
                    case 5:
                        Screens.settings.mode = 0;
                        break;
                    case 6:
                        Screens.settings.mode = 6;
                        break;
                    case 7:
                        Screens.settings.mode = 7;
                        break;
                    case 8:
                        Screens.settings.mode = 8;
                        break;
                }
                updateSoftKeys();
            }
        }

    }

    public final void drawScreen(Graphics g) {
        super.drawScreen(g);
    }

    public final void showScreen() {
        super.showScreen();
    }

    public final void hideScreen() {
        super.hideScreen();
    }

    public final void onPointerPressed() {
        // The hit area is a bottom-left strip 25 pixels high and as wide as the left soft-key
        // label plus 20.
        if (Draw.inRect(Engine.inputState.pointerX, Engine.inputState.pointerY, 0, Engine.inputState.screenHeight - 25, Fonts.small.stringWidth("菜单") + 20, 25)) {
            Screens.screens[1] = null;
            updateSoftKeys();
        }
    }
}
