package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map object the hero can touch (spawn type 4, world.items): /other resource typeId, sequence
 * level; effect is a second sprite of the same resource, sequence subParam, played once each time
 * the hero's body touches the object. instanceId (the spawn param) keys its saved state
 * (Scene.setItem2Frame sets its sequence). It stands at the bottom centre of its spawn rectangle.
 */
public final class Item2 implements Drawable {

    public short typeId;
    public byte startSequence;
    public byte instanceId;
    public byte effectSequence;
    public Sprite animation;
    public Sprite effect;
    public boolean effectOn = false;
    public int posX;
    public int posY;
    public short areaX;
    public short areaY;
    public short areaW;
    public short areaH;

    public Item2(short typeId, byte level, short left, short top, short width, short height, byte instanceId,
            byte subParam) {
        try {
            this.animation = new Sprite(ResourceLoader.load("/other", false, typeId), 0, 0);
            // The effect uses the same resource as the body; only its sequence differs.
            this.effect = new Sprite(this.animation);
        } catch (Exception e) {
            System.out.println("item load failed");
        }
        init(typeId, level, left, top, width, height, instanceId, subParam);
    }

    public Item2(Sprite anim, Sprite eff, short typeId, byte level, short left, short top, short width,
            short height, byte instanceId, byte subParam) {
        this.animation = new Sprite(anim);
        this.effect = new Sprite(eff);
        init(typeId, level, left, top, width, height, instanceId, subParam);
    }

    private void init(short typeId, byte level, short left, short top, short width, short height,
            byte instanceId, byte subParam) {
        this.typeId = typeId;
        this.startSequence = level;
        this.instanceId = instanceId;
        this.effectSequence = subParam;
        this.areaX = left;
        this.areaY = top;
        this.areaW = width;
        this.areaH = height;
        this.posX = left + width / 2;
        this.posY = top + height;
        // The body shows sequence level; the effect is armed with subParam but is drawn only while
        // effectOn.
        this.animation.setSequence(level);
        this.effect.setSequence(subParam);
        // -1 plays the effect once, so isDone can end it in paintAt.
        this.effect.setLoopMode(-1);
    }

    /**
     * Called while on screen: keeps the sprites at their screen position and starts the effect
     * when the hero's body touches the object.
     */
    public final void update(GameWorld world, Sprite heroSprite) {
        this.animation.setPosition(this.posX - world.cameraX, this.posY - world.cameraY);
        this.effect.setPosition(this.posX - world.cameraX, this.posY - world.cameraY);
        // This is checked only while effectOn is false, so staying in contact does not restart a
        // running effect. It replays after it ends if the hero still touches the object.
        if (!this.effectOn && this.animation.collides(heroSprite, 0, 0)) {
            // The effect is reset to its sequence before it is shown again.
            this.effect.setSequence(this.effectSequence);
            this.effectOn = true;
        }
    }

    public final int getY() {
        return this.posY;
    }

    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        // Paint uses the camera passed in, which may differ from the one update used.
        this.animation.setPosition(this.posX - cameraX, this.posY - cameraY);
        this.animation.paint(g);
        this.animation.nextFrame();
        if (this.effectOn) {
            this.effect.setPosition(this.posX - cameraX, this.posY - cameraY);
            this.effect.paint(g);
            this.effect.nextFrame();
            // Clearing effectOn here is what lets the next touch in update play the effect again.
            if (this.effect.isDone()) {
                this.effectOn = false;
            }
        }
    }
}
