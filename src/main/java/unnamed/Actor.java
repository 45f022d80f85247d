package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Common base of Hero, Enemy and Boss: world position (x, y is the bottom-centre anchor of the
 * sprite), sprite and status overlay, box sizes, state and animation fields, and the combat stats
 * that Combat reads.
 */
public abstract class Actor implements Drawable {

    public int x;
    public int y;

    public Sprite sprite;
    // Status overlay drawn above the actor; statusEffect is its sequence, negative means off.
    public Sprite statusSprite;
    public byte statusEffect = -1;

    // Box 0 (body) and box 1 (full frame / attack box) sizes of the sprite.
    public int bodyWidth;
    public int bodyHeight;
    public int frameWidth;
    public int frameHeight;

    /**
     * Holds Constants.FACE_LEFT or FACE_RIGHT. Assign it through setFacing so the sprite mirror
     * stays in step with it.
     */
    public byte facing;
    public byte state;
    public int animState;
    public int comboWindow;
    public int jumpPhase;
    public boolean paused = false;
    // How the actor reacts to the hit it is taking (set by the attacker's frame).
    public byte hitReaction;
    public int animSpeed;

    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int attack;
    public int defense;
    public int magicAttack;
    public int magicDefense;
    public int hitRate;
    public int dodgeRate;
    public int critRate;
    public int speed;
    public int expReward;
    public int goldReward;

    /**
     * Stores the facing and mirrors the sprite: Constants.FACE_RIGHT flips it, anything else shows
     * it unflipped.
     */
    public void setFacing(byte facing) {
        this.facing = facing;
        // The facing is stored even when no sprite is set yet. A sprite attached later keeps its
        // own direction until setFacing runs again.
        if (this.sprite != null) {
            if (facing == Constants.FACE_RIGHT) {
                this.sprite.setDirection((byte) 1);
            } else {
                this.sprite.setDirection((byte) 0);
            }
        }
    }

    public boolean isAlive() {
        // Hp of exactly 0 counts as dead. Enemy.applyDamage floors hp at 0, so an enemy's hp never
        // goes negative.
        return this.hp > 0;
    }

    public abstract void setState(byte state);

    public abstract void applyDamage(int damage, boolean critical);

    public abstract int getX();

    public abstract int getY();

    public abstract void paintAt(Graphics g, int cameraX, int cameraY);
}
