package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An NPC (spawn type 0, world.npcs; also NpcBase): its sprite is /npc Npc.models[id]. It
 * stands at the bottom centre of its spawn rectangle; with moveMode (the spawn level) above 1 it
 * patrols between minX and maxX. promptFrame: -1 no prompt, 0 prompt shown, -2 talking. id 14 is
 * the save point.
 */
public final class Hazard implements Drawable {

    public short id;
    public byte moveMode;
    public boolean active = true;
    public boolean moving = true;
    public int posX;
    public int posY;
    public byte facing;
    public Sprite sprite;
    public Sprite promptSprite;
    public int promptFrame = -1;
    public int[][] textRows;
    public int minX;
    public int maxX;
    public int boxWidth;
    public int boxHeight;
    public short areaX;
    public short areaY;
    public short areaW;
    public short areaH;

    public Hazard(short id, byte moveMode, short left, short top, short width, short height) {
        try {
            // Npc.models maps the NPC id to a sprite file, so NPCs sharing a model load the same
            // /npc resource.
            this.sprite = new Sprite(ResourceLoader.load("/npc", false, Npc.models[id]), 0, 0);
        } catch (Exception e) {
            System.out.println("npc load failed");
        }
        init(id, moveMode, left, top, width, height);
    }

    /**
     * Builds on an already loaded sprite instead of reading the file again.
     */
    public Hazard(Sprite s, short id, byte moveMode, short left, short top, short width, short height) {
        this.sprite = new Sprite(s);
        init(id, moveMode, left, top, width, height);
    }

    private void init(short id, byte moveMode, short left, short top, short width, short height) {
        this.id = id;
        this.moveMode = moveMode;
        this.areaX = left;
        this.areaY = top;
        this.areaW = width;
        this.areaH = height;
        this.sprite.setSequence(0);
        int[] box = this.sprite.getBox(0);
        // The body size is taken once, from sequence 0, and later sequences do not change it.
        this.boxWidth = box[2];
        this.boxHeight = box[3];
        // Anchor at the bottom centre of the spawn rectangle: left 100, top 50, size 40x60 gives
        // posX 120, posY 110.
        this.posX = left + width / 2;
        this.posY = top + height;
        // The patrol limits keep the whole body inside the rectangle: with boxWidth 16 that is 108
        // to 132.
        this.minX = left + this.boxWidth / 2;
        this.maxX = left + width - this.boxWidth / 2;
        this.facing = Constants.FACE_LEFT;
        this.promptSprite = new Sprite(Scene.statusIconSprite);
        this.sprite.setPosition(this.posX - Scene.game.menuScreen.world.cameraX, this.posY - Scene.game.menuScreen.world.cameraY);
    }

    public final int getY() {
        return this.posY;
    }

    /**
     * Inactive NPCs are not drawn. The prompt shows above the head while promptFrame is 0.
     */
    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        if (!this.active) {
            return;
        }
        this.sprite.setPosition(this.posX - cameraX, this.posY - cameraY);
        this.sprite.paint(g);
        // Frames advance once per paint, so animation speed follows the paint rate.
        this.sprite.nextFrame();
        if (this.promptFrame >= 0) {
            // The prompt sits boxHeight above the feet, over the head.
            this.promptSprite.setPosition(this.posX - cameraX, this.posY - cameraY - this.boxHeight);
            this.promptSprite.paint(g);
            this.promptSprite.nextFrame();
        }
    }
}
