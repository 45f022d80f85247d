/*
 * A screen rectangle for touch input, filled in by the scenes.
 */
package unnamed;

/** A touch area on the screen. */
public final class Region {
    public int x;
    public int y;
    public int width;
    public int height;

    public Region(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The edges are half-open: Region(0, 290, 40, 30) holds x 0 to 39 and y 290 to 319.
     */
    public boolean containsPoint(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
