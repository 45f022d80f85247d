/*
 * Places a merchant from its spawn rectangle and draws it each frame relative to the camera, with
 * the status prompt above it while promptFrame is 0 or more. Both constructors end in init, which
 * fixes the anchor and reads the body box once. After that, paintAt is the only method that moves
 * or animates the sprites, advancing each one frame per call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A merchant (spawn type 1, world.merchants): its sprite is /npc Chest.models[id], standing at the
 * bottom centre of its spawn rectangle. hitBox is its body box in world coordinates. promptFrame:
 * -1 no prompt, 0 prompt shown, -2 trading. The merchant table itself is Chest (business.bin).
 */
public final class Mover implements Drawable {

    public short id;
    public byte level;
    public boolean active = true;
    public int posX;
    public int posY;
    public Sprite sprite;
    public Sprite promptSprite;
    public int promptFrame = -1;
    public int[][] textRows;
    public int[] hitBox;
    public short areaX;
    public short areaY;
    public short areaW;
    public short areaH;

    public Mover(short id, byte level, short left, short top, short width, short height) {
        try {
            this.sprite = new Sprite(ResourceLoader.load("/npc", false, Chest.models[id]), 0, 0);
        } catch (Exception e) {
            System.out.println("merchant load failed");
        }
        init(id, level, left, top, width, height);
    }

    public Mover(Sprite s, short id, byte level, short left, short top, short width, short height) {
        this.sprite = new Sprite(s);
        init(id, level, left, top, width, height);
    }

    private void init(short id, byte level, short left, short top, short width, short height) {
        this.id = id;
        this.level = level;
        this.areaX = left;
        this.areaY = top;
        this.areaW = width;
        this.areaH = height;
        // The anchor is the bottom centre of the spawn rectangle: left 100, width 40, top 50,
        // height 60 give posX 120 and posY 110.
        this.posX = left + width / 2;
        this.posY = top + height;
        this.sprite.setSequence(0);
        // Placing the sprite at its world position, with no camera offset, before reading box 0
        // keeps hitBox in world coordinates. paintAt later moves the sprite to screen coordinates.
        this.sprite.setPosition(this.posX, this.posY);
        this.hitBox = this.sprite.getBox(0);
        this.promptSprite = new Sprite(Scene.statusIconSprite);
    }

    public final int getY() {
        return this.posY;
    }

    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        if (!this.active) {
            return;
        }
        this.sprite.setPosition(this.posX - cameraX, this.posY - cameraY);
        this.sprite.paint(g);
        this.sprite.nextFrame();
        if (this.promptFrame >= 0) {
            // hitBox[1] is the top of the body box in world y, so after subtracting cameraY the
            // prompt sits over the merchant's head.
            this.promptSprite.setPosition(this.posX - cameraX, this.hitBox[1] - cameraY);
            this.promptSprite.paint(g);
            this.promptSprite.nextFrame();
        }
    }
}
