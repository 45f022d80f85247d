/*
 * Holds one image with its map position, draw transform and sort depth, so the world can order it
 * among other Drawables by getY and paint it offset by the camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A tile of the animated layer, drawn among the entities in depth order. */
public final class AnimatedTile implements Drawable {
    public short x;
    public short y;
    public short transform;
    /**
     * The depth getY reports, kept apart from y so draw position and sort order can differ.
     */
    public short depthY;
    public Image image;

    public AnimatedTile(short x, short y, short transform, short depthY, Image image) {
        this.x = x;
        this.y = y;
        this.transform = transform;
        this.depthY = depthY;
        this.image = image;
    }

    public int getY() {
        return depthY;
    }

    public void paintAt(Graphics g, int cameraX, int cameraY) {
        if (image == null)
            return;
        // Draws the whole image with the stored transform; a null image paints nothing.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform,
                x - cameraX, y - cameraY, Graphics.TOP | Graphics.LEFT);
    }
}
