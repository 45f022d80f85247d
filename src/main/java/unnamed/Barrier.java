package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A door or barrier (spawn types 8 and 29, world.barriers): /other resource typeId (the spawn id),
 * sequence level. Type 8 blocks the way, type 29 does not. instanceId (the spawn param) keys its
 * saved state (Scene.setBarrierSequence sets its sequence). It stands at the bottom centre of its spawn
 * rectangle.
 */
public final class Barrier implements Drawable {

    public byte type;
    public short typeId;
    public byte startSequence;
    public byte instanceId;
    public byte subParam;
    public boolean solid;
    public Sprite sprite;
    public int posX;
    public int posY;
    public short areaX;
    public short areaY;
    public short areaW;
    public short areaH;

    public Barrier(byte type, short typeId, byte level, short left, short top, short width, short height,
            byte instanceId, byte subParam) {
        try {
            this.sprite = new Sprite(ResourceLoader.load("/other", false, typeId), 0, 0);
        } catch (Exception e) {
            System.out.println("barrier load failed");
        }
        init(type, typeId, level, left, top, width, height, instanceId, subParam);
    }

    public Barrier(Sprite s, byte type, short typeId, byte level, short left, short top, short width,
            short height, byte instanceId, byte subParam) {
        // Built from a template sprite, so /other is not loaded again.
        this.sprite = new Sprite(s);
        init(type, typeId, level, left, top, width, height, instanceId, subParam);
    }

    private void init(byte type, short typeId, byte level, short left, short top, short width, short height,
            byte instanceId, byte subParam) {
        this.type = type;
        this.typeId = typeId;
        this.startSequence = level;
        this.instanceId = instanceId;
        this.subParam = subParam;
        // Only type 8 blocks the way. Every other type, 29 included, can be walked through.
        this.solid = type == 8;
        this.areaX = left;
        this.areaY = top;
        this.areaW = width;
        this.areaH = height;
        // Bottom centre of the spawn rectangle. For example, left 100, width 30, top 40 and height
        // 20 give (115, 60).
        this.posX = left + width / 2;
        this.posY = top + height;
        this.sprite.setSequence(level);
        // The screen position uses the current world camera, so the world must already exist when
        // a barrier is built.
        this.sprite.setPosition(this.posX - Scene.game.menuScreen.world.cameraX, this.posY - Scene.game.menuScreen.world.cameraY);
    }

    /**
     * The depth is the bottom edge of the spawn rectangle.
     */
    public final int getY() {
        return this.posY;
    }

    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        // The screen position is refreshed on every paint because the camera moves. The animation
        // advances one frame per paint.
        this.sprite.setPosition(this.posX - cameraX, this.posY - cameraY);
        this.sprite.paint(g);
        this.sprite.nextFrame();
    }
}
