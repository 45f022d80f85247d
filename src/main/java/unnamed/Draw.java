package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and hit-test helpers of the SDK.
 */
public final class Draw {

    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive. For example, x 10 with w 5 covers 10 to 14.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static void drawCenteredString(Graphics g, String text, int cx, int cy) {
        // Text is top-anchored, so it is lifted by half the font height to centre it on cy.
        g.drawString(text, cx, cy - (g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
    }

    public static void fillBox(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawFrame(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        // drawRect covers w+1 pixels, so passing w - 1 keeps the frame exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * A w x h image shaded from the colour top at the first row to the colour bottom at the last.
     */
    public static Image createGradient(int top, int bottom, int w, int h) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        for (int i = 0; i < h; i++) {
            int r = mix(top >> 16 & 0xFF, bottom >> 16 & 0xFF, i, h);
            int gr = mix(top >> 8 & 0xFF, bottom >> 8 & 0xFF, i, h);
            int b = mix(top & 0xFF, bottom & 0xFF, i, h);
            g.setColor(r, gr, b);
            g.drawLine(0, i, w - 1, i);
        }
        return image;
    }

    private static int mix(int from, int to, int i, int n) {
        // The n > 1 test avoids dividing by zero for a one-row image. Going from 0 to 255 over 4
        // rows gives 0, 85, 170, 255.
        return n > 1 ? from + (to - from) * i / (n - 1) : from;
    }
}
