package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The SDK's fonts and text line height. It extends the input state so that the SDK core
 * (Navigator) sets font, line height and screen size in the same fields the widgets read.
 */
public class Fonts extends Engine.InputState {
    /**
     * Static fields are set once when the class loads, so lineHeight keeps the default font's
     * height until something assigns it again.
     */
    public static Font font = Font.getDefaultFont();
    public static Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static int lineHeight = font.getHeight();

    /**
     * The soft-key zones are the bottom 25 pixels, as wide as a two-character caption plus 20.
     */
    public static boolean leftSoftPressed() {
        // The left zone starts at x 0 and spans the bottom 25 rows of the screen.
        return Draw.inRect(pointerX, pointerY, 0, screenHeight - 25, small.stringWidth("菜单") + 20, 25);
    }

    public static boolean rightSoftPressed() {
        // Same width as the left zone, placed flush with the right screen edge.
        int w = small.stringWidth("菜单") + 20;
        return Draw.inRect(pointerX, pointerY, screenWidth - w, screenHeight - 25, w, 25);
    }
}
