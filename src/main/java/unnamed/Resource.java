package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The shared, read-only part of a sprite as ResourceLoader reads it: one image, the frames cut
 * from it with their boxes, and the sequences (animations) that list frames. Every Sprite made
 * from one Resource shares these arrays. The file layout is described in ResourceLoader.
 */
public class Resource {
    public String name;
    public Image image;
    // Per frame: the image region (x, y, w, h) and where its top-left lies from the anchor.
    public short[] regionX;
    public short[] regionY;
    public short[] regionW;
    public short[] regionH;
    public short[] offsetX;
    public short[] offsetY;
    // Per frame: 4 shorts per box (x, y, w, h) from the anchor; box 0 body, box 1 attack.
    public short[][] boxes;
    // Per sequence: the frame numbers and how many ticks each is shown (0 = held).
    public short[][] sequenceFrames;
    public byte[][] sequenceTimes;
}
