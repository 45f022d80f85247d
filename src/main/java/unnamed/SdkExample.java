/*
 * Runs a demo MIDlet of the SDK widgets on one full-screen canvas. The View constructor builds a
 * page Screen with a two-row NavigationMenu and a Button, registers them in Screens.screens, and
 * opens the grid menu in slot 1 from the start. Keys and taps go to the grid while slot 1 is set
 * and to the page, list or button otherwise. The input is passed through the shared
 * Engine.InputState fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Example of the SDK widgets: the grid menu opens over a page holding a NavigationMenu (an icon
 * row and a label row, each with a value) and a Button. Arrows, fire and the soft keys drive
 * them; the left soft key on the page opens the grid again; a tap on the button counts.
 */
public final class SdkExample extends MIDlet {

    protected void startApp() {
        Display.getDisplay(this).setCurrent(new View());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static final class View extends Canvas implements ClickListener {
        private final Screen page = new Screen();
        private final NavigationMenu list = new NavigationMenu();
        private final Button button;
        private int taps;

        View() {
            setFullScreenMode(true);
            Engine.InputState.screenWidth = (short) getWidth();
            Engine.InputState.screenHeight = (short) getHeight();
            // Every grid entry is enabled except index 2.
            for (int i = 0; i < 8; i++)
                Screens.itemFlags[i] = i != 2;
            page.applyLayout((byte) 0);
            Font font = Fonts.medium;
            list.setBounds(10, 40, getWidth() - 20, 80);
            list.itemFont = font;
            list.plainRows = true;
            IconMenuItem icon = new IconMenuItem(0, getWidth() - 20);
            icon.setIcon(Image.createImage(16, 16));
            icon.setPanel(new Text(new String[] { "1", "2", "3" }, 0, font));
            list.addItem(icon);
            list.addItem(new ListRow(0, "B", font, new Text(new String[] { "x", "y" }, 0, font), getWidth() - 20));
            ((BaseItem) list.items.elementAt(1)).y = icon.height + 4;
            list.setIndex(0);
            page.setDialog(list);
            // setDialog just made the page the list's listener. Reassigning it afterwards sends
            // list clicks to this view instead, so this line must come after setDialog.
            list.listener = this;
            page.listener = this;
            button = new Button("OK", font);
            button.x = 10;
            button.y = 140;
            button.listener = this;
            page.children.addElement(button);
            Screens.screens[0] = page;
            // The grid menu is open as soon as the canvas appears.
            Screens.screens[1] = new MainMenuScreen();
        }

        /**
         * A click from the button adds one tap. A page click with command -2 reopens the grid.
         */
        public void onClick(Object source, int command) {
            if (source == button)
                taps++;
            else if (source == page && command == -2)
                Screens.screens[1] = new MainMenuScreen();
        }

        protected void keyPressed(int key) {
            int code = getGameAction(key);
            // The raw key codes -6 and -7 become 99 and 98, so any code of 98 or more reaches the
            // page instead of the list.
            if (key == -6)
                code = 99;
            else if (key == -7)
                code = 98;
            Engine.InputState.keyCode = code;
            // While the grid is open it takes every key; otherwise the key goes to the page or the
            // list, but not both.
            if (Screens.screens[1] != null) {
                ((Screen) Screens.screens[1]).update();
            } else if (code >= 98) {
                page.update();
            } else {
                list.update();
            }
            // The code is reset after the update, so a later update does not see this key again.
            Engine.InputState.keyCode = 0;
            repaint();
        }

        protected void pointerPressed(int x, int y) {
            Engine.InputState.pointerX = x;
            Engine.InputState.pointerY = y;
            // With the grid open only the grid gets the tap; otherwise the page and then the
            // button each check the pointer.
            if (Screens.screens[1] != null) {
                ((Screen) Screens.screens[1]).onPointerPressed();
            } else {
                page.onPointerPressed();
                button.handlePointer();
            }
            repaint();
        }

        protected void paint(Graphics g) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x59A9DE);
            g.fillRect(0, 0, getWidth(), getHeight());
            Navigator.getInstance().paint(g);
            g.setColor(0);
            g.setFont(Fonts.small);
            g.drawString("mode " + Screens.settings.mode + " taps " + taps, 10, 5, Graphics.TOP | Graphics.LEFT);
        }
    }
}
