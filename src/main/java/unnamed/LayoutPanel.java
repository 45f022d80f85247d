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
    public int clipX;
    public int clipY;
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
        short screenW = Engine.InputState.screenWidth;
        short screenH = Engine.InputState.screenHeight;

        int w = (int) screenW;
        int h = (int) screenH;
        LayoutPanel panel = this;

        if (mode == 0) {
            panel.clipTop = 0;
            panel.clipLeft = 0;
            panel.clipX = w;
            panel.clipY = h;
        } else if (mode == 1) {
            // For screens 220 wide or less this scales the previous clipX, not the screen width;
            // from the constructor it is the full width, e.g. 176 gives 140.
            panel.clipX = w > 220 ? w * 2 / 3 : panel.clipX * 4 / 5;
            panel.clipY = h > 300 ? h / 3 : h / 2;
            // Centers the panel; shift binds looser than subtraction, so this is (w - clipX) / 2,
            // e.g. 240 wide and 160 clipX gives 80.
            panel.clipLeft = w - panel.clipX >> 1;
            panel.clipTop = h - panel.clipY >> 1;
        } else if (mode == 4) {
            panel.clipX = w * 8 / 9;
            panel.clipY = h * 3 / 5;
            panel.clipLeft = w - panel.clipX >> 1;
            // Places the frame a third of the spare height from the top, e.g. 320 high and 192
            // tall gives 42.
            panel.clipTop = (h - panel.clipY) / 3;
        } else if (mode == 5) {
            panel.clipX = w;
            panel.clipY = h - 50;
            panel.clipLeft = 0;
            panel.clipTop = 25;
        } else if (mode == 6) {
            panel.clipX = w;
            panel.clipY = 150;
            panel.clipLeft = w - panel.clipX >> 1;
            panel.clipTop = (h - panel.clipY) / 3;
        }

        LayoutPanel laidOut = this;
        laidOut.title = null;
        // Inset by a one-pixel border and by one text line top and bottom; with lineHeight 16 and
        // clipY 200 the inner height is 166.
        laidOut.innerLeft = laidOut.clipLeft + 1;
        laidOut.innerWidth = laidOut.clipX - 2;
        laidOut.innerTop = laidOut.clipTop + 1 + Fonts.lineHeight;
        laidOut.innerHeight = laidOut.clipY - 1 - 1 - Fonts.lineHeight - Fonts.lineHeight;
    }

    public void drawFrame(Graphics g) { }

    /**
     * Paints the frame and the children within the clipped region.
     */
    public void paint(Graphics g) {
        drawFrame(g);
        
        Graphics target = g;
        LayoutPanel panel = this;
        // Clip is set after the frame so children are confined to the panel; it is not restored
        // afterwards.
        target.setClip(panel.clipLeft, panel.clipTop, panel.clipX, panel.clipY);
        
        for (int i = 0; i < panel.children.size(); i++) {
            Widget child = (Widget) panel.children.elementAt(i);
            child.paint(target);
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
