package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Container widget that manages a collection of child widgets with centered layout.
 * Children are added to the container and painted within a clipped region.
 */
public class LayoutPanel extends Widget {
    public Vector children = new Vector();

    /** Clipped width and height */
    public int clipWidth;
    public int clipHeight;
    /** Clipped position */
    public int clipLeft;
    public int clipTop;
    /** Inner content area (clipped region inset by border) */
    public int innerLeft;
    public int innerTop;
    public int innerWidth;
    public int innerHeight;
    private String title;

    public LayoutPanel() {
        // Mode 0 fills the screen, so every clip and inner field is set before the panel is used.
        applyLayout((byte) 0);
    }

    /**
     * Layout modes:
     * <ul>
     * <li>0 - Fullscreen mode</li>
     * <li>1 - Centered mode</li>
     * <li>4 - Centered frame mode</li>
     * <li>5 - Full width with top and bottom margin</li>
     * <li>6 - Full width with a height of 150</li>
     * </ul>
     */
    public final void applyLayout(byte mode) {
        int w = Engine.InputState.screenWidth;
        int h = Engine.InputState.screenHeight;

        if (mode == 0) {
            clipTop = 0;
            clipLeft = 0;
            clipWidth = w;
            clipHeight = h;
        } else if (mode == 1) {
            // For screens 220 wide or less this scales the previous clipWidth, not the screen width;
            // from the constructor it is the full width, e.g. 176 gives 140.
            clipWidth = w > 220 ? w * 2 / 3 : clipWidth * 4 / 5;
            clipHeight = h > 300 ? h / 3 : h / 2;
            // Centers the panel; shift binds looser than subtraction, so this is (w - clipWidth) / 2,
            // e.g. 240 wide and 160 clipWidth gives 80.
            clipLeft = w - clipWidth >> 1;
            clipTop = h - clipHeight >> 1;
        } else if (mode == 4) {
            clipWidth = w * 8 / 9;
            clipHeight = h * 3 / 5;
            clipLeft = w - clipWidth >> 1;
            // Places the frame a third of the spare height from the top, e.g. 320 high and 192
            // tall gives 42.
            clipTop = (h - clipHeight) / 3;
        } else if (mode == 5) {
            clipWidth = w;
            clipHeight = h - 50;
            clipLeft = 0;
            clipTop = 25;
        } else if (mode == 6) {
            clipWidth = w;
            clipHeight = 150;
            clipLeft = w - clipWidth >> 1;
            clipTop = (h - clipHeight) / 3;
        }

        title = null;
        // Inset by a one-pixel border and by one text line top and bottom; with lineHeight 16 and
        // clipHeight 200 the inner height is 166.
        innerLeft = clipLeft + 1;
        innerWidth = clipWidth - 2;
        innerTop = clipTop + 1 + Fonts.lineHeight;
        innerHeight = clipHeight - 1 - 1 - Fonts.lineHeight - Fonts.lineHeight;
    }

    public void drawFrame(Graphics g) { }

    /**
     * Paints the frame and the children within the clipped region.
     */
    public void paint(Graphics g) {
        drawFrame(g);
        
        // Clip is set after the frame so children are confined to the panel; it is not restored
        // afterwards.
        g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
        
        for (int i = 0; i < children.size(); i++) {
            Widget child = (Widget) children.elementAt(i);
            child.paint(g);
        }
    }

    /**
     * Tests against the inner area, so the border and title lines do not count as inside.
     */
    public final boolean isPointerInside() {
        return Draw.inRect(Engine.InputState.pointerX, Engine.InputState.pointerY, 
                      this.innerLeft, this.innerTop, 
                      this.innerWidth, this.innerHeight);
    }
}
