package unnamed;

import javax.microedition.lcdui.Graphics;

/** Anything the world draws in depth order: getY() is the depth, its bottom edge. */
public interface Drawable {
    /**
     * Depth is in world coordinates; paintAt subtracts the camera itself.
     */
    int getY();

    void paintAt(Graphics g, int cameraX, int cameraY);
}
