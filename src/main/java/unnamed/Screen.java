package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An SDK screen: a LayoutPanel with one list, the soft-key captions and the screen lifecycle.
 * The screen listens to its list.
 */
public class Screen extends LayoutPanel implements ClickListener {
    /**
     * drawScreen reads entries 0 and 1 (the left and right captions), so an array that is set
     * needs at least two.
     */
    public String[] softKeyLabels;
    public Dialog dialog;

    /**
     * The screen becomes the list's listener, and the list takes focus.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
        dialog.listener = this;
        dialog.focused = true;
    }

    public void onClick(Object source, int command) {
    }

    /**
     * Paints the panel, then the list, then the soft-key bar at the bottom of the screen.
     */
    public void drawScreen(Graphics g) {
        paint(g);
        if (dialog != null)
            dialog.paint(g);
        if (softKeyLabels != null) {
            int w = Engine.InputState.screenWidth;
            int h = Engine.InputState.screenHeight;
            g.setClip(0, 0, w, h);
            g.setColor(0x2E94D4);
            g.fillRect(0, h - 25, w, 25);
            g.setColor(0xFFFFFF);
            g.setFont(Fonts.small);
            // This centres the text in the 25-pixel bar: with h = 320 and a 16-pixel font, ty =
            // 320 - 13 - 8 = 299.
            int ty = h - 13 - (Fonts.small.getHeight() >> 1);
            g.drawString(softKeyLabels[0], 10, ty, Graphics.TOP | Graphics.LEFT);
            g.drawString(softKeyLabels[1], w - 10, ty, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Lifecycle calls pass on to the list; with no list they do nothing.
     */
    public void showScreen() {
        if (dialog != null)
            dialog.showScreen();
    }

    public void hideScreen() {
        if (dialog != null)
            dialog.hideScreen();
    }

    public void onPointerPressed() {
        handlePointer();
    }
}
