/*
 * Runs one platform that moves back and forth inside a rectangle and can carry the player. Types
 * 10-15 move on every update, and types 16-21 move while ridden or once triggered. Types 22-27
 * move once triggered and stop for good at the first end they reach. computeLayout turns the
 * rectangle into a travel range (minPos to maxPos) along one axis and a start position. Each
 * update then steps posX or posY by Constants.SPEED. While ridden, it moves the player by the same
 * amount and re-centres the camera on the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingPlatform {
    /**
     * This is read as the player standing on this platform: while it is true the player is carried
     * along, and types 16-21 keep moving.
     */
    public boolean ridden = false;
    public Sprite sprite;
    /**
     * Movement type 10-27. Any other value leaves the range and start position at 0 and makes
     * update move nothing.
     */
    public byte type;
    public byte resourceId;
    /**
     * Phase 0 moves toward minPos (left or up); phase 1 moves toward maxPos (right or down).
     */
    private byte phase;
    private byte animation;
    /**
     * Starts motion for types 16-27. It is cleared only when a type 22-27 platform reaches an end.
     */
    public boolean triggered = false;
    /**
     * x, y, width and height give the rectangle the platform travels within, in world pixels; the
     * camera is subtracted only when the sprite is positioned.
     */
    public short x;
    public short y;
    public short width;
    public short height;
    /**
     * These are travel limits for posX on horizontal types and for posY on vertical types.
     */
    private short minPos;
    private short maxPos;
    private short posX; // X position
    /**
     * On horizontal types this stays at the rectangle's bottom, y + height.
     */
    public short posY; // Y position
    public int[] box;
    /**
     * Once set, update skips types 22-27 because their branches require !stopped.
     */
    public boolean stopped = false;

    public MovingPlatform(byte type, short resourceId, byte animation, short left, short top,
            short width, short height) {
        this.type = type;
        // The byte cast keeps only the low 8 bits, so a resourceId outside -128..127 wraps
        // before it is used as the resource index.
        this.resourceId = (byte) resourceId;
        // If loading or sprite setup throws, only a message is printed, and sprite, box and the
        // travel range stay unset.
        this.animation = animation;
        x = left;
        y = top;
        this.width = width;
        this.height = height;

        try {
            Resource res = ResourceLoader.load("/other", false, this.resourceId);
            sprite = new Sprite(res, 0, 0);
            sprite.setSequence(animation);
            sprite.setLoopMode(0);
            computeLayout();
        } catch (Exception e) {
            System.out.println("怪物加载资源出错...");
        }
    }

    /**
     * Builds a new Sprite from template instead of loading the resource, then lays out the
     * platform the same way as the other constructor.
     */
    public MovingPlatform(Sprite template, byte type, short resourceId, byte animation, short left,
            short top, short width, short height) {
        this.type = type;
        this.resourceId = (byte) resourceId;
        this.animation = animation;
        x = left;
        y = top;
        this.width = width;
        this.height = height;
        sprite = new Sprite(template);
        sprite.setSequence(animation);
        sprite.setLoopMode(0);
        computeLayout();
    }

    private void computeLayout() {
        // Phase 0 first heads toward minPos; a platform that starts at minPos flips to phase 1 on
        // its first step.
        phase = 0;
        // box[2] and box[3] are used as the frame width and height; the halves keep the
        // center inside the area.
        box = sprite.getBox(0);
        // Example for a horizontal type: x 100, width 80 and a 32-wide frame give minPos 116 and
        // maxPos 164, with the middle start at 140. The three groups 10-15, 16-21 and 22-27 share
        // the same layouts; only update treats them differently.
        switch (type) {
            case 10: // 水平，往返，起始左端
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = minPos;
                posY = (short) (y + height);
                break;
            case 11: // 水平，往返，起始中间
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = (short) (y + height);
                break;
            case 12: // 水平，往返，起始右端
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = maxPos;
                posY = (short) (y + height);
                break;
            case 13: // 垂直，往返，起始顶部
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = minPos;
                break;
            case 14: // 垂直，往返，起始中间
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = (short) (y + height / 2); // 居中
                break;
            case 15: // 垂直，往返，起始底部
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2);
                posY = maxPos;
                break;
            case 16: // 水平，触发后往返，起始左端
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = minPos;
                posY = (short) (y + height);
                break;
            case 17: // 水平，触发后往返，起始中间
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = (short) (x + width / 2);
                posY = (short) (y + height);
                break;
            case 18: // 水平，触发后往返，起始右端
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = maxPos;
                posY = (short) (y + height);
                break;
            case 19: // 垂直，触发后往返，起始顶部
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = minPos;
                break;
            case 20: // 垂直，触发后往返，起始中间
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = (short) (y + height / 2); // 居中
                break;
            case 21: // 垂直，触发后往返，起始底部
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2);
                posY = maxPos;
                break;
            case 22: // 水平，触发后单程，起始左端
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = minPos;
                posY = (short) (y + height);
                break;
            case 23: // 水平，触发后单程，起始中间
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = (short) (y + height);
                break;
            case 24: // 水平，触发后单程，起始右端
                minPos = (short) (x + box[2] / 2);
                maxPos = (short) (x + width - box[2] / 2);
                posX = maxPos;
                posY = (short) (y + height);
                break;
            case 25: // 垂直，触发后单程，起始顶部
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = minPos;
                break;
            case 26: // 垂直，触发后单程，起始中间
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2); // 图像居中
                posY = (short) (y + height / 2); // 居中
                break;
            case 27: // 垂直，触发后单程，起始底部
                minPos = (short) (y + box[3] / 2);
                maxPos = (short) (y + height - box[3] / 2);
                posX = (short) (x + width / 2);
                posY = maxPos;
                break;
        }
        // The camera is taken from Scene.game.menuScreen.world because the constructors receive no
        // world.
        sprite.setPosition(posX - Scene.game.menuScreen.world.cameraX, posY - Scene.game.menuScreen.world.cameraY);
    }

    public final void update(Hero player, GameWorld world) {
        switch (type) {
            case 10: // 水平，往返，起始左端
                moveHorizontally(player, world);
                break;
            case 11: // 水平，往返，起始中间
                moveHorizontally(player, world);
                break;
            case 12: // 水平，往返，起始右端
                moveHorizontally(player, world);
                break;
            case 13: // 垂直，往返，起始顶部
                moveVertically(player, world);
                break;
            case 14: // 垂直，往返，起始中间
                moveVertically(player, world);
                break;
            case 15: // 垂直，往返，起始底部
                moveVertically(player, world);
                break;
            case 16: // 水平，触发后往返，起始左端
                // triggered is never cleared for types 16-21, so a single trigger keeps them
                // moving.
                if (ridden || triggered)
                    moveHorizontally(player, world);
                break;
            case 17: // 水平，触发后往返，起始中间
                if (ridden || triggered)
                    moveHorizontally(player, world);
                break;
            case 18: // 水平，触发后往返，起始右端
                if (ridden || triggered)
                    moveHorizontally(player, world);
                break;
            case 19: // 垂直，触发后往返，起始顶部
                if (ridden || triggered)
                    moveVertically(player, world);
                break;
            case 20: // 垂直，触发后往返，起始中间
                if (ridden || triggered)
                    moveVertically(player, world);
                break;
            case 21: // 垂直，触发后往返，起始底部
                if (ridden || triggered)
                    moveVertically(player, world);
                break;
            case 22: // 水平，触发后单程，起始左端
                // Types 22-27 ignore riding; they need the trigger and stop for good at an end.
                if (!stopped && triggered)
                    moveHorizontally(player, world);
                break;
            case 23: // 水平，触发后单程，起始中间
                if (!stopped && triggered)
                    moveHorizontally(player, world);
                break;
            case 24: // 水平，触发后单程，起始右端
                if (!stopped && triggered)
                    moveHorizontally(player, world);
                break;
            case 25: // 垂直，触发后单程，起始顶部
                if (!stopped && triggered)
                    moveVertically(player, world);
                break;
            case 26: // 垂直，触发后单程，起始中间
                if (!stopped && triggered)
                    moveVertically(player, world);
                break;
            case 27: // 垂直，触发后单程，起始底部
                if (!stopped && triggered)
                    moveVertically(player, world);
                break;
        }
        // The sprite box (screen coordinates) follows the platform, as GameWorld's landing test reads it.
        sprite.setPosition(posX - world.cameraX, posY - world.cameraY);
    }

    /** Drawn at its bottom-centre position (posX, posY) less the camera. */
    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        sprite.setPosition(posX - cameraX, posY - cameraY);
        sprite.paint(g);
        // The animation advances one frame per paint, so its speed follows the paint rate.
        sprite.nextFrame();
    }

    private void moveVertically(Hero player, GameWorld world) {
        // Direction flips at the start of the call after an end was reached, and that same call
        // already moves the other way, so there is no pause at the ends.
        if (phase == 0 && posY <= minPos) {
            phase = 1;
        } else if (phase == 1 && posY >= maxPos) {
            phase = 0;
        }

        if (phase == 0) {
            // Phase 0 moves up, toward smaller y.
            posY -= Constants.SPEED;
            short overshoot = 0;
            if (posY <= minPos) {
                // Overshoot is how far the step went past the end; e.g. speed 4, posY 122,
                // minPos 120 gives posY 118 and overshoot 2, so the rider moves only 2.
                overshoot = (short) (minPos - posY); // 超出量
                posY = minPos;
                // 类型 22-27 到达端点后停止
                if (type > 21 && type < 28) {
                    stopped = true;
                    triggered = false;
                }
            }
            // The player moves by the same net distance as the platform, SPEED less overshoot.
            if (ridden) {
                player.y -= Constants.SPEED;
                player.y += overshoot;
                // Moving up into something pushes the player back down by the frame height and
                // takes it off the platform.
                if (world.isBlocked(world.player)) {
                    System.out.println("阻挡!~");
                    player.y += box[3];
                    player.onPlatform = false;
                }
                // Puts the player at (120, 213) of the 240x320 view as GameWorld.clampCamera does,
                // then clamps it to the map edges; e.g. posX 50 gives ax 0.
                int ax = player.x - 120;
                int ay = player.y - 213;

                if (ax < 0) {
                    ax = 0;
                } else if (ax > world.mapPixelWidth - 240) {
                    ax = world.mapPixelWidth - 240;
                }

                if (ay < 0) {
                    ay = 0;
                } else if (ay > world.mapPixelHeight - 320) {
                    ay = world.mapPixelHeight - 320;
                }

                // The camera is set directly here, so every step of a ridden platform re-centres
                // the view on the player.
                world.cameraX = ax;
                world.cameraY = ay;
            }
        } else if (phase == 1) {
            // Phase 1 moves down, toward larger y.
            posY += Constants.SPEED;
            short overshoot = 0;
            if (posY >= maxPos) {
                overshoot = (short) (posY - maxPos); // 超出量
                posY = maxPos;
                if (type > 21 && type < 28) {
                    stopped = true;
                    triggered = false;
                }
            }
            if (ridden) {
                player.y += Constants.SPEED;
                player.y -= overshoot;
                // Moving down into something pushes the player back up by the frame height.
                if (world.isBlocked(world.player)) {
                    System.out.println("阻挡!~");
                    player.y -= box[3];
                    player.onPlatform = false;
                }
                int ax = player.x - 120;
                int ay = player.y - 213;

                if (ax < 0) {
                    ax = 0;
                } else if (ax > world.mapPixelWidth - 240) {
                    ax = world.mapPixelWidth - 240;
                }

                if (ay < 0) {
                    ay = 0;
                } else if (ay > world.mapPixelHeight - 320) {
                    ay = world.mapPixelHeight - 320;
                }

                world.cameraX = ax;
                world.cameraY = ay;
            }
        }
    }

    private void moveHorizontally(Hero player, GameWorld world) {
        if (phase == 0 && posX <= minPos) {
            phase = 1;
        } else if (phase == 1 && posX >= maxPos) {
            phase = 0;
        }

        if (phase == 0) {
            // Phase 0 moves left.
            posX -= Constants.SPEED;
            short overshoot = 0;
            if (posX <= minPos) {
                overshoot = (short) (minPos - posX); // 超出量
                posX = minPos;
                if (type > 21 && type < 28) {
                    stopped = true;
                    triggered = false;
                }
            }
            if (ridden) {
                player.x -= Constants.SPEED;
                player.x += overshoot;
                // The first response to a block undoes the player's step. For example, with SPEED
                // 4 and overshoot 1 the player moved 3 left and is moved 3 right again.
                if (world.isBlocked(world.player)) {
                    player.x += Constants.SPEED - overshoot;
                    // If the player is still blocked after the undo, it is knocked off. It moves
                    // down one tile, and animation and state are set to 2. The frame is set to
                    // half the frame count minus one, jumpStep to its last step and jumpPhase to
                    // 1.
                    if (world.isBlocked(world.player)) {
                        player.onPlatform = false;
                        player.y += world.tileHeight;
                        // The sprite is placed with the camera as it is before the camera update
                        // below.
                        player.sprite.setPosition(player.x - world.cameraX, player.y - world.cameraY);
                        player.animState = 2;
                        player.sprite.setSequence(player.animState);
                        player.lastFrame = -1;
                        // For example, an 8-frame sequence lands on frame 3.
                        player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);
                        player.paused = false;
                        player.jumpStep = player.jumpStepCount - 1;
                        player.jumpPhase = 1;
                        player.state = 2;
                    }
                }

                int ax = player.x - 120;
                int ay = player.y - 213;

                if (ax < 0) {
                    ax = 0;
                } else if (ax > world.mapPixelWidth - 240) {
                    ax = world.mapPixelWidth - 240;
                }

                if (ay < 0) {
                    ay = 0;
                } else if (ay > world.mapPixelHeight - 320) {
                    ay = world.mapPixelHeight - 320;
                }

                world.cameraX = ax;
                world.cameraY = ay;
            }
        } else if (phase == 1) {
            // Phase 1 moves right; the block handling mirrors the left-moving branch.
            posX += Constants.SPEED;
            short overshoot = 0;
            if (posX >= maxPos) {
                overshoot = (short) (posX - maxPos); // 超出量
                posX = maxPos;
                if (type > 21 && type < 28) {
                    stopped = true;
                    triggered = false;
                }
            }
            if (ridden) {
                player.x += Constants.SPEED;
                player.x -= overshoot;
                if (world.isBlocked(world.player)) {
                    player.x -= Constants.SPEED - overshoot;
                    if (world.isBlocked(world.player)) {
                        player.onPlatform = false;
                        player.y += world.tileHeight;
                        player.sprite.setPosition(player.x - world.cameraX, player.y - world.cameraY);
                        player.animState = 2;
                        player.sprite.setSequence(player.animState);
                        player.lastFrame = -1;
                        player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);
                        player.paused = false;
                        player.jumpStep = player.jumpStepCount - 1;
                        player.jumpPhase = 1;
                        player.state = 2;

                    }
                }

                int ax = player.x - 120;
                int ay = player.y - 213;

                if (ax < 0) {
                    ax = 0;
                } else if (ax > world.mapPixelWidth - 240) {
                    ax = world.mapPixelWidth - 240;
                }

                if (ay < 0) {
                    ay = 0;
                } else if (ay > world.mapPixelHeight - 320) {
                    ay = world.mapPixelHeight - 320;
                }

                world.cameraX = ax;
                world.cameraY = ay;
            }
        }
    }
}
