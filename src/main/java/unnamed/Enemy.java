package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A common monster (spawn type 2, world.enemies), and the static monster table loaded from
 * /bin/monster.bin (one entry per monster id; Boss reads the same table). The table columns
 * hp, mp, attack, ... hide Actor's instance stats of the same names inside Enemy: an enemy's own
 * stats are read through an Actor reference (or super. here).
 */
public final class Enemy extends Actor {

    // monster.bin columns, in file order.
    public static int[][] names;
    public static byte[] spriteIds;
    public static int[] hp;
    public static int[] attack;
    public static int[] defense;
    public static int[] speed;
    public static int[] magicAttack;
    public static int[] expReward;
    public static int[] goldReward;
    public static int[] magicDefense;
    public static int[] hitRate;
    public static int[] dodgeRate;
    public static int[] critRate;
    public static int[] mp;
    public static int[] drop1Id;
    public static byte[] drop1Chance;
    public static int[] drop2Id;
    public static byte[] drop2Chance;
    public static int[] drop3Id;
    public static byte[] drop3Chance;

    /**
     * Row of the monster table. Every static column is read at this index.
     */
    public short typeId;
    // 0/2 melee, 1/3/5 ranged, 4 charge, 6/7 mixed.
    public byte behavior;
    // /other resource and animation of the shot (ranged behaviours).
    public byte projectileType;
    public byte projectileFrame;
    public int[] skills;
    public int groupId;

    public Sprite attackAnim;
    public Sprite hurtEffect;
    public Sprite deathEffect;
    /**
     * Box 1 of the idle frame, read once in init.
     */
    public int[] hitBox;

    public int idleCount;
    public int targetX;
    public int targetY;
    public boolean engaged = false;
    public boolean dead = false;
    public long deathTime;

    // Spawn rectangle; the enemy starts and respawns at its centre.
    public short areaX;
    public short areaY;
    public short areaW;
    public short areaH;

    /**
     * Each entry is {damage, ticks left, crit 0 or 1, lane}. paintAt counts the ticks down and
     * removes finished entries.
     */
    private Vector damageNumbers = new Vector();

    public Enemy(short typeId, byte behavior, short left, short top, short width, short height,
            byte projectileType, byte projectileFrame) {
        setUp(typeId, behavior, left, top, width, height, projectileType, projectileFrame);
        // Only shooting behaviours get a shot sprite; the others leave attackAnim null. faceTarget
        // touches attackAnim only for behaviour 1, which always has one.
        if (ranged()) {
            try {
                this.attackAnim = new Sprite(ResourceLoader.load("/other", false, this.projectileType), 0, 0);
                this.attackAnim.setSequence(this.projectileFrame);
            } catch (Exception e) {
                System.out.println("enemy attack animation load failed");
            }
        }
        try {
            Resource res;
            // Behaviours 4 to 7 use a variant of the same /npc sprite: 4 and 5 use variant 1, 6
            // uses variant 2 and 7 uses variant 3.
            if (this.behavior == 4 || this.behavior == 5) {
                res = ResourceLoader.loadVariant("/npc", false, Enemy.spriteIds[this.typeId], 1);
            } else if (this.behavior == 6) {
                res = ResourceLoader.loadVariant("/npc", false, Enemy.spriteIds[this.typeId], 2);
            } else if (this.behavior == 7) {
                res = ResourceLoader.loadVariant("/npc", false, Enemy.spriteIds[this.typeId], 3);
            } else {
                res = ResourceLoader.load("/npc", false, Enemy.spriteIds[this.typeId]);
            }
            this.sprite = new Sprite(res, 0, 0);
        } catch (Exception e) {
            System.out.println("enemy load failed");
        }
        init();
    }

    public Enemy(Sprite s, Sprite attackTemplate, short typeId, byte behavior, short left, short top, short width,
            short height, byte projectileType, byte projectileFrame) {
        // Same setup as the loading constructor, but the body and shot are built from template
        // sprites instead of resources.
        setUp(typeId, behavior, left, top, width, height, projectileType, projectileFrame);
        if (ranged()) {
            this.attackAnim = new Sprite(attackTemplate);
            this.attackAnim.setSequence(this.projectileFrame);
        }
        this.sprite = new Sprite(s);
        init();
    }

    private void setUp(short typeId, byte behavior, short left, short top, short width, short height,
            byte projectileType, byte projectileFrame) {
        this.typeId = typeId;
        this.behavior = behavior;
        this.projectileType = projectileType;
        this.projectileFrame = projectileFrame;
        this.areaX = left;
        this.areaY = top;
        this.areaW = width;
        this.areaH = height;
        // Both constructors build the status overlay from Scene.statusIconSprite here.
        this.statusSprite = new Sprite(Scene.statusIconSprite);
    }

    /** Behaviours 1, 3, 5, 6 and 7 also shoot (their shot is attackAnim). */
    private boolean ranged() {
        return this.behavior == 1 || this.behavior == 3 || this.behavior == 5 || this.behavior == 6 || this.behavior == 7;
    }

    /**
     * Reads the box sizes from the idle frame, places the enemy at the centre of its spawn
     * rectangle and copies its stats from the monster table.
     */
    private void init() {
        // Facing and state come first: the box sizes below are read after setState puts the sprite
        // on sequence 0, the idle frame.
        this.setFacing(Constants.FACE_LEFT);
        this.setState((byte) 0);
        int[] box = this.sprite.getBox(0);
        this.bodyWidth = box[2];
        this.bodyHeight = box[3];
        this.hitBox = this.sprite.getBox(1);
        this.frameWidth = this.hitBox[2];
        this.frameHeight = this.hitBox[3];
        this.maxHp = Enemy.hp[this.typeId];
        this.maxMp = Enemy.mp[this.typeId];
        // The super. prefix is required. Inside Enemy a plain attack, defense and so on name the
        // static int[] columns, not Actor's fields. maxHp and maxMp are not hidden.
        super.attack = Enemy.attack[this.typeId];
        super.defense = Enemy.defense[this.typeId];
        super.magicAttack = Enemy.magicAttack[this.typeId];
        super.magicDefense = Enemy.magicDefense[this.typeId];
        super.hitRate = Enemy.hitRate[this.typeId];
        super.dodgeRate = Enemy.dodgeRate[this.typeId];
        super.critRate = Enemy.critRate[this.typeId];
        super.speed = Enemy.speed[this.typeId];
        super.expReward = Enemy.expReward[this.typeId];
        super.goldReward = Enemy.goldReward[this.typeId];
        // respawn must run last because it fills hp and mp from maxHp and maxMp.
        respawn();
    }

    /**
     * Back to the centre of the spawn rectangle with full hp and mp and no effects or numbers.
     */
    public final void respawn() {
        // Integer halves: area (100, 40) of size 31 by 21 gives (115, 50).
        this.x = this.areaX + this.areaW / 2;
        this.y = this.areaY + this.areaH / 2;
        this.targetX = this.x;
        this.targetY = this.y;
        // hp and mp also go through super., as in init.
        super.hp = this.maxHp;
        super.mp = this.maxMp;
        this.hurtEffect = null;
        this.deathEffect = null;
        this.damageNumbers.removeAllElements();
        // The sprite takes screen coordinates, so the camera is subtracted. The world must already
        // exist.
        this.sprite.setPosition(this.x - Scene.game.menuScreen.world.cameraX, this.y - Scene.game.menuScreen.world.cameraY);
    }

    public final void setState(byte state) {
        this.state = state;
        // The state number doubles as the sprite sequence, so every state needs a sequence with
        // that index.
        this.sprite.setSequence(state);
    }

    /**
     * Not engaged (or the hero is down): the enemy stands idle and keeps its sprite at its screen
     * position, so box tests stay right while the camera moves.
     */
    public final void updatePassive(GameWorld world) {
        // State 6 is left as it is. Every other state drops back to 0, the idle state.
        if (this.state != 0 && this.state != 6) {
            setState((byte) 0);
        }
        this.sprite.setPosition(this.x - world.cameraX, this.y - world.cameraY);
    }

    /**
     * Turns toward the sprite only when it is strictly on the other side.
     */
    public final void faceTarget(Sprite p) {
        // Compares the screen x of both sprites, so equal x never turns the enemy. Only behaviour
        // 1 mirrors its shot along with the body.
        if (this.facing == Constants.FACE_LEFT) {
            if (p.getX() > this.sprite.getX()) {
                setFacing(Constants.FACE_RIGHT);
                if (this.behavior == 1) {
                    this.attackAnim.setDirection((byte) 1);
                }
            }
        } else if (this.facing == Constants.FACE_RIGHT && p.getX() < this.sprite.getX()) {
            setFacing(Constants.FACE_LEFT);
            if (this.behavior == 1) {
                this.attackAnim.setDirection((byte) 0);
            }
        }
    }

    /**
     * Melee hit on the hero: the attack box (1) must touch the hero's body (0), and the hero must
     * not be knocked back, dead or casting skill 27. Hurts the hero and reports true.
     */
    public final boolean hitsPlayer() {
        Hero hero = Scene.game.menuScreen.world.player;
        // Box 1 of this sprite is tested against box 0 of the hero. A hero in state 6, 7 or 27
        // takes no hit at all.
        if (!this.sprite.collides(hero.sprite, 0, 1) || hero.state == 6 || hero.state == 7 || hero.state == 27) {
            return false;
        }
        // A hero in state 18 gets action 18. A hero already in state 4 gets no action; any other
        // state gets action 4.
        if (hero.state == 18) {
            Scene.game.menuScreen.world.dispatchAction((byte) 18, hero);
        } else if (hero.state != 4) {
            Scene.game.menuScreen.world.dispatchAction((byte) 4, hero);
        }
        // The critical roll happens on every hit and is passed on for display. Only the state 2
        // normal attack doubles on it.
        boolean critical = Combat.isCritical(this, hero);
        // Any other attacking state, or an unknown skill kind, still hurts the hero for 0 and
        // returns true.
        int damage = 0;
        if (this.state == 2) {
            damage = Combat.damage(critical, this, hero);
        } else if (this.state == 7) {
            // State 7 uses the enemy's first skill, so skills must hold at least one entry before
            // a state 7 hit.
            if (Attributes.skillTypes[this.skills[0]] == 0) {
                damage = Combat.attackDamage(Attributes.skillValues[this.skills[0]], this, hero);
            } else if (Attributes.skillTypes[this.skills[0]] == 1) {
                damage = Combat.magicDamage(Attributes.skillValues[this.skills[0]], this, hero);
            } else if (Attributes.skillTypes[this.skills[0]] == 2) {
                damage = Combat.fixedDamage(Attributes.skillValues[this.skills[0]], this, hero);
            }
        }
        hero.applyDamage(damage, critical);
        return true;
    }

    /**
     * Hp floors at 0; the number is queued as {damage, ticks, crit, lane 0..2}.
     */
    public final void applyDamage(int damage, boolean critical) {
        super.hp -= damage;
        if (super.hp < 0) {
            super.hp = 0;
        }
        int[] entry = new int[4];
        entry[0] = damage;
        entry[1] = Constants.damageShowTicks;
        entry[2] = critical ? 1 : 0;
        if (this.damageNumbers.size() > 0) {
            // Each new number takes the lane after the last queued one (0, 1, 2, then 0 again).
            // Three quick hits therefore sit at the centre, 15 left and 15 right.
            entry[3] = (((int[]) this.damageNumbers.elementAt(this.damageNumbers.size() - 1))[3] + 1) % 3;
        } else {
            entry[3] = 0;
        }
        this.damageNumbers.addElement(entry);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Draws nothing while dead (waiting to respawn). Otherwise the body, the status overlay, the
     * hurt and death effects, and, while numbers are showing, the health bar and the numbers.
     */
    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        // While dead nothing advances either: the body, overlay and effects all keep their frames.
        if (this.dead) {
            return;
        }
        int sx = this.x - cameraX;
        int sy = this.y - cameraY;
        this.sprite.setPosition(sx, sy);
        this.sprite.paint(g);
        this.sprite.nextFrame();

        if (this.statusEffect >= 0) {
            if (this.statusSprite.getSequence() != this.statusEffect) {
                this.statusSprite.setSequence(this.statusEffect);
            }
            // The anchor is the bottom of the sprite, so lifting by frameHeight puts the overlay
            // above the frame.
            this.statusSprite.setPosition(sx, sy - this.frameHeight);
            this.statusSprite.paint(g);
            this.statusSprite.nextFrame();
        }

        if (this.hurtEffect != null) {
            this.hurtEffect.setPosition(sx, sy - this.frameHeight / 2);
            this.hurtEffect.paint(g);
            this.hurtEffect.nextFrame();
            // One-shot effects are dropped after their last frame.
            if (this.hurtEffect.isDone()) {
                this.hurtEffect = null;
            }
        }

        if (this.deathEffect != null) {
            this.deathEffect.setPosition(sx, sy);
            this.deathEffect.paint(g);
            this.deathEffect.nextFrame();
            if (this.deathEffect.isDone()) {
                this.deathEffect = null;
            }
        }

        if (this.damageNumbers.size() > 0) {
            g.setColor(0xff0000);
            // The bar scales hp to frameWidth: hp 30 of 120 on a 40-wide frame fills 10. maxHp
            // must be above 0.
            g.fillRect(sx - this.frameWidth / 2, sy - this.frameHeight - 5, super.hp * this.frameWidth / this.maxHp, 4);
            g.setColor(0);
            g.drawRect(sx - this.frameWidth / 2, sy - this.frameHeight - 5, this.frameWidth, 4);
            // i advances only when the entry stays. A removal shifts the next entry into slot i.
            for (int i = 0; i < this.damageNumbers.size();) {
                int[] entry = (int[]) this.damageNumbers.elementAt(i);
                if (entry[1] > 0) {
                    // menuImages[0] draws normal numbers and menuImages[1] criticals. If the image
                    // is missing, nothing is drawn but the number still ages.
                    if (Scene.game.menuImages[entry[2]] != null) {
                        int nx = sx;
                        if (entry[3] == 1) {
                            nx -= 15;
                        } else if (entry[3] == 2) {
                            nx += 15;
                        }
                        // The number rises as it ages: the y offset is ticks times 7, 84 at first
                        // and 7 on its last frame.
                        Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[entry[2]], entry[0], nx,
                                sy - this.frameHeight - 55 + entry[1] * 7, 17, entry[1]);
                    }
                    entry[1]--;
                    i++;
                } else {
                    // Removed on the paint after its ticks reach 0, so each number is drawn
                    // damageShowTicks times.
                    this.damageNumbers.removeElementAt(i);
                }
            }
        }
    }
}
