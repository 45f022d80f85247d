package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A treasure chest (spawn type 7, world.chests), and the static chest table loaded from
 * /bin/box.bin: per chest a sprite id (/other kind) and up to four (itemId, count) rewards; an
 * itemId below 0 is none and 9999 is money (count * 100). The chest shows sequence closedSequence
 * (the spawn level) while closed and closedSequence + 1, played once, when opened. It stands at the
 * bottom centre of its spawn rectangle and blocks the way while solid.
 */
public final class Pickup implements Drawable {

    // box.bin columns, in file order.
    public static byte[] spriteIds;
    /**
     * Reward slot 0 of each chest: an id below 0 means empty and 9999 means money.
     */
    public static int[] itemId0;
    /**
     * Counts are signed bytes, so a money slot gives at most 127 * 100 = 12700.
     */
    public static byte[] count0;
    public static int[] itemId1;
    public static byte[] count1;
    public static int[] itemId2;
    public static byte[] count2;
    public static int[] itemId3;
    public static byte[] count3;

    public short pickupIndex;
    public byte closedSequence;
    public boolean opened = false;
    public boolean solid = true;
    public Sprite sprite;
    public int posX;
    public int posY;
    public int boxWidth;
    public int boxHeight;
    public short areaX;
    public short areaY;
    public short areaW;
    public short areaH;

    public Pickup(short pickupIndex, byte openFrame, short left, short top, short width, short height) {
        try {
            // spriteIds maps the chest index to its /other sprite file.
            this.sprite = new Sprite(ResourceLoader.load("/other", false, Pickup.spriteIds[pickupIndex]), 0, 0);
        } catch (Exception e) {
            System.out.println("chest load failed");
        }
        init(pickupIndex, openFrame, left, top, width, height);
    }

    public Pickup(Sprite s, short pickupIndex, byte openFrame, short left, short top, short width, short height) {
        this.sprite = new Sprite(s);
        init(pickupIndex, openFrame, left, top, width, height);
    }

    private void init(short pickupIndex, byte openFrame, short left, short top, short width, short height) {
        this.pickupIndex = pickupIndex;
        // The spawn level is the closed sequence; opening shows closedSequence + 1 once.
        this.closedSequence = openFrame;
        this.areaX = left;
        this.areaY = top;
        this.areaW = width;
        this.areaH = height;
        this.posX = left + width / 2;
        this.posY = top + height;
        this.sprite.setSequence(openFrame);
        // The box size comes from the closed sequence, read once here.
        int[] box = this.sprite.getBox(0);
        this.boxWidth = box[2];
        this.boxHeight = box[3];
        // The screen position uses the world camera, so the world must already exist.
        this.sprite.setPosition(this.posX - Scene.game.menuScreen.world.cameraX, this.posY - Scene.game.menuScreen.world.cameraY);
    }

    public final int getY() {
        return this.posY;
    }

    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        // There is no active check: chests are drawn whether open or closed.
        this.sprite.setPosition(this.posX - cameraX, this.posY - cameraY);
        this.sprite.paint(g);
        this.sprite.nextFrame();
    }
}
