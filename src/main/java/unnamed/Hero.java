/*
 * Player character: it loads its sprite for a hero type from the "/role" resource, changes state
 * and animation through setState, spends mana for skills, and paints itself with a status icon, an
 * impact effect and floating numbers. Input code calls setState to pick a state and its animation
 * sequence. canUseSkill must run while the hero is still idle, because any other state lets a
 * skill through without charging mana. applyDamage and setEffect queue numbers that paintAt counts
 * down once per paint and drops when they run out. Fields such as state, animState, comboWindow,
 * paused, hp and mp come from Actor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {

    /**
     * Set by setState to -1, 2, 4, 5, 6 or 8. Case 2 reads 4 and 6 to pick the follow-up attack
     * state (21 or 22), so the order of setState calls decides which follow-up runs.
     */
    public byte heldKey;
    /**
     * The attack state (2, 13, 14, 20, 21 or 22) that was active when state 16 or 23 was entered.
     */
    public byte prevState;
    /**
     * The state that was active just before state 4 overwrote it.
     */
    public byte savedState;
    int[][] textRows;
    public int attackPerLevel;
    public int defensePerLevel;
    public int speedPerLevel;
    public int magicAttackPerLevel;
    public int hitRatePerLevel;
    public int dodgeRatePerLevel;
    public int critRatePerLevel;
    public int hpPerLevel;
    public int mpPerLevel;
    /**
     * Indexes into Attributes.manaCosts and Attributes.skillItemIds. Slots 0 to 3 serve skill
     * actions 10, 11, 12 and 27, so the array needs at least four entries before those actions are
     * used from idle.
     */
    public int[] skillIndices;
    /**
     * Both tables have five entries, which matches jumpStepCount.
     */
    public static byte[] jumpYSteps = {15, 14, 11, 8, 3};
    public static byte[] jumpXSteps = {7, 7, 7, 7, 7};
    public int jumpStepCount = 5;
    /**
     * setState resets this to 0, together with jumpPhase, each time an attack or state 6 starts.
     */
    public int jumpStep;
    /**
     * The sprite frame paintAt saw last. setState sets it to -1, which no real frame equals, so
     * the first frame of a new sequence always counts as changed.
     */
    public int lastFrame;
    public boolean onPlatform = false;
    public byte status = 0;
    /**
     * paintAt draws nothing while this is false, and it starts false.
     */
    public boolean visible = false;
    /**
     * A value of 1 makes paintAt play the shared impact sprite at the body centre until that
     * sprite reports done, and then paintAt sets it back to 0.
     */
    public int pendingEffect = 0;
    public byte pushDirection;
    // 每项: {数值, 剩余帧数, 类型, 横向偏移槽位 0..2}
    public Vector damageNumbers = new Vector();
    /**
     * A single floating number that setEffect arms and paintAt shows. It is separate from the
     * damageNumbers queue.
     */
    private int effectAmount;
    /**
     * Frames left for the effect number. setEffect casts Constants.damageShowTicks to byte, so a
     * tick count above 127 would wrap around.
     */
    private byte effectFrames = 0;
    /**
     * 0 draws with menuImages 21 and 20. Any other value draws with menuImages 23 and 22.
     */
    private byte effectType;

    public Item primaryItem = null;
    public int primaryItemId = -1;
    public Item secondaryItem = null;
    public int secondaryItemId = -1;
    public Item tertiaryItem = null;
    public int tertiaryItemId = -1;
    public Item quaternaryItem = null;
    public int quaternaryItemId = -1;
    public Item quinaryItem = null;
    public int quinaryItemId = -1;

    public int coins;
    public int kills;
    public byte currentLevel;
    public int expToNextLevel;
    public int expEarned;
    public int mpRegen;
    public byte classType;
    /**
     * Shared by every Hero because it is static. Skill states write it only through
     * setSelectedItem.
     */
    public static byte selectedItem;

    /**
     * Box 0 of the sprite gives the body size and box 1 gives the frame size, with the width at
     * index 2 and the height at index 3. A load failure is only printed, so any field after the
     * failing call keeps its default. statusSprite is built outside the try block, so it is
     * created even when loading fails.
     */
    public Hero(byte heroType) {
        try {
            int[] box;
            Resource r = ResourceLoader.load("/role", false, heroType);
            this.sprite = new Sprite(r, 0, 0);
            box = this.sprite.getBox(0);
            this.bodyWidth = box[2];
            this.bodyHeight = box[3];
            box = this.sprite.getBox(1);
            this.frameWidth = box[2];
            this.frameHeight = box[3];
            this.sprite.setSequence(0);
            this.sprite.setFrame(0);
        } catch (Exception ex) {
            System.out.println("主角加载资源出错...");
        }
        this.statusSprite = new Sprite(Scene.statusIconSprite);
    }

    public final void applyDamage(int damage, boolean critical) {
        // Damage is not checked. A negative value raises hp, and zero still queues a number.
        this.hp -= damage;

        // hp is clamped at 0 and setState(7) runs on every hit that reaches zero, whatever the
        // current state is, including when the hero is already in state 7.
        if (this.hp <= 0) {
            this.hp = 0;
            setState((byte) 7);
        }

        int[] entry = new int[4];
        entry[0] = damage;
        // Constants.damageShowTicks is used as the number of frames the entry stays on screen. draw
        // lowers it by one per frame.
        entry[1] = Constants.damageShowTicks;

        if (critical) {
            entry[2] = 1;
        } else {
            entry[2] = 0;
        }

        // The screen slot cycles 0, 1, 2 based on the newest entry. For example, a last slot of 2
        // gives (2 + 1) % 3 = 0. Once the queue empties, the next hit starts again at slot 0.
        if (damageNumbers.size() > 0) {
            entry[3] = (((int[]) damageNumbers.elementAt(damageNumbers.size() - 1))[3] + 1) % 3;
        } else {
            entry[3] = 0;
        }

        damageNumbers.addElement(entry);
    }

    /**
     * Overwrites any effect number still on screen, which restarts its countdown at the full tick
     * count.
     */
    public final void setEffect(int amount, byte type) {
        effectAmount = amount;
        effectType = type;
        effectFrames = (byte) Constants.damageShowTicks;
    }

    public final void setPosition(int posX, int posY) {
        this.x = posX;
        this.y = posY;
    }

    /**
     * Returns true and charges mana only when the hero is idle (state 0). In that case actions 10,
     * 11, 12 and 27 use skill slots 0 to 3. For example, with mp 30 and a cost of 20, mp drops to
     * 10 and the call returns true; a second call at the same cost returns false and leaves mp at
     * 10.
     */
    public final boolean canUseSkill(byte skillAction) {
        // God mode lets every action through without touching mp.
        if (Constants.godMode) {
            return true;
        }

        // Outside idle the check passes and nothing is charged. This is why the check has to come
        // before setState moves the hero into the skill state.
        if (this.state != 0) {
            return true;
        }

        switch (skillAction) {
            case 10:
                if (this.mp >= Attributes.manaCosts[skillIndices[0]]) {
                    this.mp -= Attributes.manaCosts[skillIndices[0]];
                    return true;
                }
                break;

            case 11:
                if (this.mp >= Attributes.manaCosts[skillIndices[1]]) {
                    this.mp -= Attributes.manaCosts[skillIndices[1]];
                    return true;
                }
                break;

            case 12:
                if (this.mp >= Attributes.manaCosts[skillIndices[2]]) {
                    this.mp -= Attributes.manaCosts[skillIndices[2]];
                    return true;
                }
                break;
            case 27:
                if (this.mp >= Attributes.manaCosts[skillIndices[3]]) {
                    this.mp -= Attributes.manaCosts[skillIndices[3]];
                    return true;
                }
                break;
        }

        // Any other action code, or too little mana, ends here with mp unchanged.
        return false;
    }

    /**
     * State machine. Most entries set heldKey, animState and the sprite sequence. They set
     * lastFrame to -1 so draw records the first frame of the new sequence as changed. Requests
     * that do not fit the current state are ignored and leave the state as it is.
     */
    public final void setState(byte newState) {
        switch (newState) {
            // Applies from any state and also clears heldKey and comboWindow.
            case 0:
                this.heldKey = -1;
                this.comboWindow = 0;
                this.animState = 0;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 0;
                break;

            // heldKey 4 marks pose A. From idle or the pose states it starts the pose animation.
            // During an attack (2, 14, 20, 22) it only swaps the pose and moves to the matching
            // combined state (13 or 21), so the running attack animation is not restarted.
            case 1:
                this.heldKey = 4;

                if (this.state == 0 ||
                        this.state == 4 ||
                        this.state == 15 ||
                        this.state == 26 ||
                        this.state == 25) {
                    this.animState = 1;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    setFacing(Constants.FACE_LEFT);
                    this.state = 1;
                } else if (this.state == 2) {
                    setFacing(Constants.FACE_LEFT);
                    this.state = 13;
                } else if (this.state == 20) {
                    setFacing(Constants.FACE_LEFT);
                    this.state = 21;
                } else if (this.state == 14) {
                    setFacing(Constants.FACE_LEFT);
                    this.state = 13;
                } else if (this.state == 22) {
                    setFacing(Constants.FACE_LEFT);
                    this.state = 21;
                }
                break;

            // From idle this starts a fresh attack. During an attack it chains into a follow-up:
            // 21 after pose A, 22 after pose B, 20 otherwise. jumpStep and jumpPhase are reset
            // each time.
            case 2:
                if (this.state == 0) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 2;
                } else if (this.state == 2 || this.state == 13 || this.state == 14) {
                    if (this.heldKey == 4) {
                        this.jumpStep = 0;
                        this.jumpPhase = 0;
                        this.animState = 2;
                        this.sprite.setSequence(this.animState);
                        this.lastFrame = -1;
                        this.state = 21;
                    } else if (this.heldKey == 6) {
                        this.jumpStep = 0;
                        this.jumpPhase = 0;
                        this.animState = 2;
                        this.sprite.setSequence(this.animState);
                        this.lastFrame = -1;
                        this.state = 22;
                    } else {
                        this.jumpStep = 0;
                        this.jumpPhase = 0;
                        this.animState = 2;
                        this.sprite.setSequence(this.animState);
                        this.lastFrame = -1;
                        this.state = 20;
                    }
                } else if (this.state == 1) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    setFacing(Constants.FACE_LEFT);
                    this.lastFrame = -1;
                    this.state = 13;
                } else if (this.state == 15) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    setFacing(Constants.FACE_RIGHT);
                    this.lastFrame = -1;
                    this.state = 14;
                }
                break;

            // States 3, 5, 8, 17, 18 and 19 are entered from any state without a check.
            case 3:
                this.animState = 3;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 3;
                break;

            case 4:
                // Saved before state is overwritten, otherwise the earlier state would be lost.
                this.savedState = this.state;
                this.animState = 6;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 4;
                break;

            case 5:
                this.animState = 5;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 5;
                break;

            // Unconditional like state 3, but it also resets the jump counters and uses sequence
            // 7.
            case 6:
                this.jumpStep = 0;
                this.jumpPhase = 0;
                this.animState = 7;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 6;
                break;

            case 7:
                // Clears paused so that paintAt keeps advancing the sequence-9 animation.
                this.paused = false;
                this.animState = 9;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 7;
                break;

            case 8:
                this.animState = 8;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 8;
                break;

            // heldKey is set before delegating, so it is already 5 when state 16 or 23 runs. An
            // attack state becomes 16 and a follow-up state becomes 23. comboWindow is set to
            // Constants.idleTime even when the state does not change.
            case 9:
                this.heldKey = 5;
                if (this.state == 0) {
                    // Uses sequence 10, the same one as states 16 and 23, so updateAnimation also
                    // cycles it through 10, 11 and 12.
                    this.animState = 10;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 9;
                } else if (this.state == 2 ||
                        this.state == 13 ||
                        this.state == 14) {
                    setState((byte) 16);
                } else if (this.state == 20 ||
                        this.state == 21 ||
                        this.state == 22) {
                    setState((byte) 23);
                }
                this.comboWindow = Constants.idleTime;
                break;

            // Skill states 10, 11, 12 and 27 start only from idle. Each one sets selectedItem from
            // its slot's skill item id and then plays sequence 13, 14, 15 or 16 in that order.
            case 10:
                if (this.state == 0) {
                    setSelectedItem(Attributes.skillItemIds[this.skillIndices[0]]);
                    this.animState = 13;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 10;
                }
                break;

            case 11:
                if (this.state == 0) {
                    setSelectedItem(Attributes.skillItemIds[this.skillIndices[1]]);
                    this.animState = 14;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 11;
                }
                break;

            case 12:
                if (this.state == 0) {
                    setSelectedItem(Attributes.skillItemIds[this.skillIndices[2]]);
                    this.animState = 15;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 12;
                }
                break;

            // From idle this enters 13 facing left. From an attack state it chains into follow-up
            // 21. Every other state ignores the request.
            case 13:
                if (this.state == 0) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    setFacing(Constants.FACE_LEFT);
                    this.state = 13;
                } else if (this.state == 2 ||
                        this.state == 13 ||
                        this.state == 14) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    setFacing(Constants.FACE_LEFT);
                    this.state = 21;
                }
                break;

            // The right-facing mirror of case 13. From idle it enters 14, and from an attack state
            // it chains into 22.
            case 14:
                if (this.state == 0) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    setFacing(Constants.FACE_RIGHT);
                    this.state = 14;
                } else if (this.state == 2 ||
                        this.state == 13 ||
                        this.state == 14) {
                    this.jumpStep = 0;
                    this.jumpPhase = 0;
                    this.animState = 2;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    setFacing(Constants.FACE_RIGHT);
                    this.state = 22;
                }
                break;

            // Pose B counterpart of state 1 with heldKey 6. From 13 it swaps to 14, and from 21
            // it swaps to 22.
            case 15:
                this.heldKey = 6;

                if (this.state == 0 || this.state == 4 ||
                        this.state == 1 || this.state == 26 ||
                        this.state == 25) {
                    this.animState = 1;
                    this.sprite.setSequence(this.animState);
                    setFacing(Constants.FACE_RIGHT);
                    this.lastFrame = -1;
                    this.state = 15;
                } else if (this.state == 2) {
                    setFacing(Constants.FACE_RIGHT);
                    this.state = 14;
                } else if (this.state == 20) {
                    setFacing(Constants.FACE_RIGHT);
                    this.state = 22;
                } else if (this.state == 13) {
                    setFacing(Constants.FACE_RIGHT);
                    this.state = 14;
                } else if (this.state == 21) {
                    setFacing(Constants.FACE_RIGHT);
                    this.state = 22;
                }
                break;

            // Only states 2, 13 and 14 can enter 16. The state that was left is kept in prevState.
            case 16:
                if (this.state == 2 || this.state == 13 ||
                        this.state == 14) {
                    this.paused = false;
                    this.animState = 10;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.prevState = this.state;
                    this.state = 16;
                }
                break;

            case 17:
                // Shares sequence 8 with state 8 but records a different state number.
                this.animState = 8;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 17;
                break;

            case 18:
                setPosition(this.x, this.y);
                this.animState = 24;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 18;
                break;

            case 19:
                this.animState = 25;
                this.sprite.setSequence(this.animState);
                this.lastFrame = -1;
                this.state = 19;
                break;

            // Only the follow-up states 20, 21 and 22 can enter 23. This mirrors case 16.
            case 23:
                if (this.state == 20 || this.state == 21 ||
                        this.state == 22) {
                    this.paused = false;
                    this.animState = 10;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.prevState = this.state;
                    this.state = 23;
                }
                break;

            case 24:
                // From idle or a pose state this clears comboWindow and plays sequence 3. From
                // state 4 it goes back to idle instead, through case 0, which also clears heldKey.
                if (this.state == 0 || this.state == 1 ||
                        this.state == 15) {
                    this.comboWindow = 0;
                    this.animState = 3;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 24;
                } else if (this.state == 4) {
                    setState((byte) 0);
                }
                break;

            case 25:
                // heldKey becomes 2 even when the state check fails and the state stays as it is.
                // Case 26 does the same with 8.
                this.heldKey = 2;
                if (this.state == 0 || this.state == 4 ||
                        this.state == 1 || this.state == 15 ||
                        this.state == 26) {
                    this.animState = 1;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 25;
                }
                break;

            case 26:
                this.heldKey = 8;
                if (this.state == 0 || this.state == 4 ||
                        this.state == 1 || this.state == 15 ||
                        this.state == 25) {
                    this.animState = 1;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 26;
                }
                break;

            case 27:
                // Skill slot 3 starts only from idle, like cases 10 to 12.
                if (this.state == 0) {
                    setSelectedItem(Attributes.skillItemIds[this.skillIndices[3]]);
                    this.animState = 16;
                    this.sprite.setSequence(this.animState);
                    this.lastFrame = -1;
                    this.state = 27;
                }
                break;
        }
    }

    /**
     * Ids of zero or below are skipped, so selectedItem keeps its previous value.
     */
    private static void setSelectedItem(byte itemId) {
        if (itemId > 0) {
            selectedItem = itemId;
        }
    }

    /**
     * Loops sequences 10, 11 and 12, moving on only once the sprite reports the current sequence
     * done. Any other animState is left alone. If this is not called, states 9, 16 and 23 stay on
     * sequence 10.
     */
    public final void updateAnimation() {
        if (this.animState == 10) {
            if (this.sprite.isDone()) {
                this.animState = 11;
                this.sprite.setSequence(this.animState);
            }
        } else if (this.animState == 11) {
            if (this.sprite.isDone()) {
                this.animState = 12;
                this.sprite.setSequence(this.animState);
            }
        } else if (this.animState == 12) {
            if (this.sprite.isDone()) {
                this.animState = 10;
                this.sprite.setSequence(this.animState);
            }
        }
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        if (!this.visible) {
            return;
        }

        // Screen position is the world position minus the camera offset.
        this.sprite.setPosition(this.x - cameraX, this.y - cameraY);
        this.sprite.paint(g);

        // States 16 and 23 step with updateOnce even while paused. Every other state steps with
        // nextFrame, and only when not paused.
        if (this.state == 16 || this.state == 23) {
            if (this.lastFrame != this.sprite.getFrame()) {
                this.lastFrame = this.sprite.getFrame();
            }
            this.sprite.updateOnce();
        } else {
            if (!this.paused) {
                if (this.lastFrame != this.sprite.getFrame()) {
                    this.lastFrame = this.sprite.getFrame();
                }
                this.sprite.nextFrame();
            }
        }

        // A negative statusEffect means no icon. The sequence is set only when it changes, so the
        // icon animation is not restarted on every paint. The icon sits one frame height above the
        // hero.
        if (this.statusEffect >= 0) {
            if (this.statusSprite.getSequence() != this.statusEffect) {
                this.statusSprite.setSequence(this.statusEffect);
            }
            this.statusSprite.setPosition(this.x - cameraX, this.y - cameraY - this.frameHeight);
            this.statusSprite.paint(g);
            this.statusSprite.nextFrame();
        }

        if (this.pendingEffect == 1) {
            Scene.game.menuScreen.impactSprite.setPosition(this.sprite.getBodyCenterX(), this.sprite.getBodyCenterY());
            Scene.game.menuScreen.impactSprite.paint(g);
            Scene.game.menuScreen.impactSprite.nextFrame();
            if (Scene.game.menuScreen.impactSprite.isDone()) {
                this.pendingEffect = 0;
            }
        }

        // Anchor 17 is Graphics.TOP | Graphics.HCENTER. The y offset is -56 + effectFrames * 7.
        // For example, at 10 frames left it is +14, and at 1 frame left it is -49, so the number
        // rises 7 pixels per paint. The icon is drawn 10 pixels left of the hero's x.
        if (this.effectFrames > 0) {
            if (this.effectType == 0) {
                // If either image is missing, nothing is drawn, but the countdown below still
                // runs, so the effect expires on time.
                if (Scene.game.menuImages[21] != null && Scene.game.menuImages[20] != null) {
                    Scene.toDigits(this.effectAmount);
                    g.drawImage(Scene.game.menuImages[21], this.x - cameraX - 10,
                            this.y - cameraY - 16 - 40 + this.effectFrames * 7, 17);
                    Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[20], this.effectAmount,
                            this.x - cameraX, this.y - cameraY - 16 - 40 + this.effectFrames * 7, 17, this.effectFrames);
                }
            } else {
                if (Scene.game.menuImages[22] != null && Scene.game.menuImages[23] != null) {
                    Scene.toDigits(this.effectAmount);
                    g.drawImage(Scene.game.menuImages[23], this.x - cameraX - 10,
                            this.y - cameraY - 16 - 40 + this.effectFrames * 7, 17);
                    Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[22], this.effectAmount,
                            this.x - cameraX, this.y - cameraY - 16 - 40 + this.effectFrames * 7, 17, this.effectFrames);
                }
            }

            // effectAmount is cleared when the count reaches zero, so a finished effect keeps no
            // old value.
            this.effectFrames--;
            if (this.effectFrames == 0) {
                this.effectAmount = 0;
            }
        }

        // Each entry is drawn at y offset -71 + ticks * 7: slot 0 is centred, slot 1 is 15 pixels
        // left and slot 2 is 15 pixels right. Critical hits use menuImages 1 and normal hits use
        // menuImages 0. For example, 3 ticks draw at offsets -50, -57 and -64, and the entry is
        // removed on the fourth paint.
        if (this.damageNumbers.size() > 0) {
            int i = 0;
            while (i < this.damageNumbers.size()) {
                int[] entry = (int[]) this.damageNumbers.elementAt(i);

                if (entry[1] > 0) {
                    if (entry[2] == 0) {
                        if (Scene.game.menuImages[0] != null) {
                            if (entry[3] == 0) {
                                Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[0], entry[0],
                                        this.x - cameraX, this.y - cameraY - 16 - 55 + entry[1] * 7, 17, entry[1]);
                            } else if (entry[3] == 1) {
                                Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[0], entry[0],
                                        this.x - cameraX - 15, this.y - cameraY - 16 - 55 + entry[1] * 7, 17, entry[1]);
                            } else {
                                Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[0], entry[0],
                                        this.x - cameraX + 15, this.y - cameraY - 16 - 55 + entry[1] * 7, 17, entry[1]);
                            }
                        }
                    } else {
                        if (Scene.game.menuImages[1] != null) {
                            if (entry[3] == 0) {
                                Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[1], entry[0],
                                        this.x - cameraX, this.y - cameraY - 16 - 55 + entry[1] * 7, 17, entry[1]);
                            } else if (entry[3] == 1) {
                                Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[1], entry[0],
                                        this.x - cameraX - 15, this.y - cameraY - 16 - 55 + entry[1] * 7, 17, entry[1]);
                            } else {
                                Scene.game.menuScreen.drawNumberImage(g, Scene.game.menuImages[1], entry[0],
                                        this.x - cameraX + 15, this.y - cameraY - 16 - 55 + entry[1] * 7, 17, entry[1]);
                            }
                        }
                    }

                    // The tick count drops even when the image is missing, so entries still expire
                    // without art.
                    entry[1]--;
                    i++;
                } else {
                    // i is not advanced after a removal, because the next entry shifts down into
                    // index i.
                    this.damageNumbers.removeElementAt(i);
                }
            }
        }
    }

    public int pendingAction = -1;
}
