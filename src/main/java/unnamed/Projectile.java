package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot or hit effect: /other resource resId, sequence anim played once, flying STEP px per
 * update in its facing. x, y are world coordinates; damage and critical are set by the shooter.
 */
public final class Projectile implements Drawable {

    private static final int STEP = 8;

    public int x;
    public int y;
    public byte facing;
    public Sprite sprite;
    public int damage;
    public boolean critical;

    public Projectile(byte resId, byte facing, int x, int y, byte anim) {
        this.facing = facing;
        this.x = x;
        this.y = y;
        try {
            this.sprite = new Sprite(ResourceLoader.load("/other", false, resId), 0, 0);
            this.sprite.setSequence(anim);
            // Plays the sequence once instead of looping.
            this.sprite.setLoopMode(-1);
            // Frames are drawn facing left, so a shot facing right is mirrored.
            if (facing == Constants.FACE_RIGHT) {
                this.sprite.setDirection((byte) 1);
            }
        } catch (Exception e) {
            System.out.println("projectile load failed");
        }
        // Only the sprite uses screen coordinates; x and y stay in world coordinates.
        this.sprite.setPosition(x - Scene.game.menuScreen.world.cameraX, y - Scene.game.menuScreen.world.cameraY);
    }

    public final void update() {
        if (this.facing == Constants.FACE_RIGHT) {
            // Moves 8 pixels per update, so after 10 updates a shot is 80 pixels from its start.
            this.x += STEP;
        } else {
            this.x -= STEP;
        }
        this.sprite.setPosition(this.x - Scene.game.menuScreen.world.cameraX, this.y - Scene.game.menuScreen.world.cameraY);
    }

    public final int getY() {
        return this.y;
    }

    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        this.sprite.setPosition(this.x - cameraX, this.y - cameraY);
        this.sprite.paint(g);
        this.sprite.nextFrame();
    }
}
