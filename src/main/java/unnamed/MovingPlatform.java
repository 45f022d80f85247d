package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Platform that moves back and forth between minPos and maxPos on one axis; type 10-27 picks the
 * axis, start point and trigger rule, and any other type never moves.
 */
public final class MovingPlatform {
    public boolean active = false;
    public Sprite sprite;
    public byte type;
    public byte layer;
    private byte phase;
    private byte alpha;
    public boolean blocked = false;
    public short x;
    public short y;
    public short width;
    public short height;
    private short minPos;
    private short maxPos;
    /**
     * For vertical types this holds the fixed X center; for horizontal types it is the moving
     * coordinate.
     */
    private short axisPos; // X position
    /**
     * For horizontal types this holds the fixed Y (bottom of the area); for vertical types it is
     * the moving coordinate.
     */
    public short mainPos; // Y position
    public int[] params;
    /**
     * Set once a one-way type (22-27) reaches an end; from then on update never moves it again.
     */
    public boolean stopped = false;

    public MovingPlatform(byte type, short moveDistance, byte visibility, short startOffsetX, short startOffsetY,
            short widthPct, short heightPct) {
        this.type = type;
        // The byte cast keeps only the low 8 bits, so a moveDistance outside -128..127 wraps
        // before it is used as the resource index.
        layer = (byte) moveDistance;
        alpha = visibility;
        x = startOffsetX;
        y = startOffsetY;
        width = widthPct;
        height = heightPct;

        try {
            Resource res = ResourceLoader.load("/other", (boolean) false, (byte) layer);
            sprite = new Sprite(res, 0, 0);
            sprite.setSequence(alpha);
            sprite.setLoopMode(0);
            computeLayout();
        } catch (Exception e) {
            System.out.println("怪物加载资源出错...");
        }
    }

    public MovingPlatform(Sprite template, byte type, short moveDistance, byte visibility, short startOffsetX,
            short startOffsetY, short widthPct, short heightPct) {
        this.type = type;
        layer = (byte) moveDistance;
        alpha = visibility;
        x = startOffsetX;
        y = startOffsetY;
        width = widthPct;
        height = heightPct;
        // The template constructor shares no load step, so it cannot fail on a missing resource
        // the way the other one can.
        sprite = new Sprite(template);
        sprite.setSequence(alpha);
        sprite.setLoopMode(0);
        computeLayout();
    }

    /**
     * Derives the travel bounds from the area and the frame size so the sprite center stays inside
     * the area: e.g. x=100, width=200, frame width 40 gives minPos 120 and maxPos 280.
     */
    private void computeLayout() {
        phase = 0;
        // params[2] and params[3] are used as the frame width and height; the halves keep the
        // center inside the area.
        params = sprite.getBox(0);
        switch (type) {
            case 10: // 水平，往返，起始左端
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = minPos;
                mainPos = (short) (y + height);
                break;
            case 11: // 水平，往返，起始中间
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = (short) (y + height);
                break;
            case 12: // 水平，往返，起始右端
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = maxPos;
                mainPos = (short) (y + height);
                break;
            case 13: // 垂直，往返，起始顶部
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = minPos;
                break;
            case 14: // 垂直，往返，起始中间
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = (short) (y + height / 2); // 居中
                break;
            case 15: // 垂直，往返，起始底部
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2);
                mainPos = maxPos;
                break;
            case 16: // 水平，触发后往返，起始左端
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = minPos;
                mainPos = (short) (y + height);
                break;
            case 17: // 水平，触发后往返，起始中间
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = (short) (x + width / 2);
                mainPos = (short) (y + height);
                break;
            case 18: // 水平，触发后往返，起始右端
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = maxPos;
                mainPos = (short) (y + height);
                break;
            case 19: // 垂直，触发后往返，起始顶部
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = minPos;
                break;
            case 20: // 垂直，触发后往返，起始中间
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = (short) (y + height / 2); // 居中
                break;
            case 21: // 垂直，触发后往返，起始底部
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2);
                mainPos = maxPos;
                break;
            case 22: // 水平，触发后单程，起始左端
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = minPos;
                mainPos = (short) (y + height);
                break;
            case 23: // 水平，触发后单程，起始中间
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = (short) (y + height);
                break;
            case 24: // 水平，触发后单程，起始右端
                minPos = (short) (x + params[2] / 2);
                maxPos = (short) (x + width - params[2] / 2);
                axisPos = maxPos;
                mainPos = (short) (y + height);
                break;
            case 25: // 垂直，触发后单程，起始顶部
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = minPos;
                break;
            case 26: // 垂直，触发后单程，起始中间
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2); // 图像居中
                mainPos = (short) (y + height / 2); // 居中
                break;
            case 27: // 垂直，触发后单程，起始底部
                minPos = (short) (y + params[3] / 2);
                maxPos = (short) (y + height - params[3] / 2);
                axisPos = (short) (x + width / 2);
                mainPos = maxPos;
                break;
        }
        // Screen position is the world position less the camera, so it is only right for the
        // camera at the moment of layout.
        sprite.setPosition(axisPos - Scene.game.menuScreen.world.cameraX, mainPos - Scene.game.menuScreen.world.cameraY);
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
                // Triggered round-trip types move while the player rides (active) or after being
                // triggered (blocked).
                if (active || blocked)
                    moveHorizontally(player, world);
                break;
            case 17: // 水平，触发后往返，起始中间
                if (active || blocked)
                    moveHorizontally(player, world);
                break;
            case 18: // 水平，触发后往返，起始右端
                if (active || blocked)
                    moveHorizontally(player, world);
                break;
            case 19: // 垂直，触发后往返，起始顶部
                if (active || blocked)
                    moveVertically(player, world);
                break;
            case 20: // 垂直，触发后往返，起始中间
                if (active || blocked)
                    moveVertically(player, world);
                break;
            case 21: // 垂直，触发后往返，起始底部
                if (active || blocked)
                    moveVertically(player, world);
                break;
            case 22: // 水平，触发后单程，起始左端
                // One-way types need the trigger and stop for good at the first end they reach,
                // because arriving clears blocked and sets stopped.
                if (!stopped && blocked)
                    moveHorizontally(player, world);
                break;
            case 23: // 水平，触发后单程，起始中间
                if (!stopped && blocked)
                    moveHorizontally(player, world);
                break;
            case 24: // 水平，触发后单程，起始右端
                if (!stopped && blocked)
                    moveHorizontally(player, world);
                break;
            case 25: // 垂直，触发后单程，起始顶部
                if (!stopped && blocked)
                    moveVertically(player, world);
                break;
            case 26: // 垂直，触发后单程，起始中间
                if (!stopped && blocked)
                    moveVertically(player, world);
                break;
            case 27: // 垂直，触发后单程，起始底部
                if (!stopped && blocked)
                    moveVertically(player, world);
                break;
        }
        // The sprite box (screen coordinates) follows the platform, as GameWorld's landing test reads it.
        sprite.setPosition(axisPos - world.cameraX, mainPos - world.cameraY);
    }

    /** Drawn at its bottom-centre position (axisPos, mainPos) less the camera. */
    public final void paintAt(Graphics g, int cameraX, int cameraY) {
        sprite.setPosition(axisPos - cameraX, mainPos - cameraY);
        sprite.paint(g);
        sprite.nextFrame();
    }

    /**
     * phase 0 moves toward minPos (up), phase 1 toward maxPos (down); the direction flips only
     * after a step has landed on an end.
     */
    private void moveVertically(Hero player, GameWorld world) {
        // The turn is checked before moving so the frame that clamps to an end still draws there,
        // and the next frame reverses.
        if (phase == 0 && mainPos <= minPos) {
            phase = 1;
        } else if (phase == 1 && mainPos >= maxPos) {
            phase = 0;
        }

        if (phase == 0) {
            mainPos -= Constants.SPEED;
            short overshoot = 0;
            if (mainPos <= minPos) {
                // Overshoot is how far the step went past the end; e.g. speed 4, mainPos 122,
                // minPos 120 gives mainPos 118 and overshoot 2, so the rider moves only 2.
                overshoot = (short) (minPos - mainPos); // 超出量
                mainPos = minPos;
                // 类型 22-27 到达端点后停止
                if (type > 21 && type < 28) {
                    stopped = true;
                    blocked = false;
                }
            }
            // A rider is carried by the same net distance as the platform, and the camera then
            // follows the rider.
            if (active) {
                player.y -= Constants.SPEED;
                player.y += overshoot;
                if (world.isBlocked(world.player)) {
                    System.out.println("阻挡!~");
                    // If the carried rider ends inside a wall, it is pushed back by the full frame
                    // height, not by the step.
                    player.y += params[3];
                    player.isDead = false;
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

                world.cameraX = ax;
                world.cameraY = ay;
            }
        } else if (phase == 1) {
            mainPos += Constants.SPEED;
            short overshoot = 0;
            if (mainPos >= maxPos) {
                overshoot = (short) (mainPos - maxPos); // 超出量
                mainPos = maxPos;
                if (type > 21 && type < 28) {
                    stopped = true;
                    blocked = false;
                }
            }
            if (active) {
                player.y += Constants.SPEED;
                player.y -= overshoot;
                if (world.isBlocked(world.player)) {
                    System.out.println("阻挡!~");
                    // Mirror of the upward case: a blocked rider is pulled back by the frame
                    // height.
                    player.y -= params[3];
                    player.isDead = false;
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

    /**
     * Same stepping as moveVertically on the X axis; phase 0 moves left toward minPos, phase 1
     * right toward maxPos.
     */
    private void moveHorizontally(Hero player, GameWorld world) {
        if (phase == 0 && axisPos <= minPos) {
            phase = 1;
        } else if (phase == 1 && axisPos >= maxPos) {
            phase = 0;
        }

        if (phase == 0) {
            axisPos -= Constants.SPEED;
            short overshoot = 0;
            if (axisPos <= minPos) {
                overshoot = (short) (minPos - axisPos); // 超出量
                axisPos = minPos;
                if (type > 21 && type < 28) {
                    stopped = true;
                    blocked = false;
                }
            }
            if (active) {
                player.x -= Constants.SPEED;
                player.x += overshoot;
                if (world.isBlocked(world.player)) {
                    // First undo this step's push; if the rider is still inside a wall, it is
                    // dropped one tile and put into an airborne state.
                    player.x += Constants.SPEED - overshoot;
                    if (world.isBlocked(world.player)) {
                        player.isDead = false;
                        // posY moves down by one tile height, and the sprite is repositioned at
                        // once so the drop shows this frame.
                        player.y += world.tileHeight;
                        player.sprite.setPosition(player.x - world.cameraX, player.y - world.cameraY);
                        player.animState = 2;
                        player.sprite.setSequence(player.animState);
                        player.lastFrame = -1;
                        player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);
                        player.paused = false;
                        player.hitCount = player.frameCount - 1;
                        player.comboTimer = 1;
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
            axisPos += Constants.SPEED;
            short overshoot = 0;
            if (axisPos >= maxPos) {
                overshoot = (short) (axisPos - maxPos); // 超出量
                axisPos = maxPos;
                if (type > 21 && type < 28) {
                    stopped = true;
                    blocked = false;
                }
            }
            if (active) {
                player.x += Constants.SPEED;
                player.x -= overshoot;
                if (world.isBlocked(world.player)) {
                    // Mirror of the leftward case: undo the push, then drop the rider if it is
                    // still blocked.
                    player.x -= Constants.SPEED - overshoot;
                    if (world.isBlocked(world.player)) {
                        player.isDead = false;
                        player.y += world.tileHeight;
                        player.sprite.setPosition(player.x - world.cameraX, player.y - world.cameraY);
                        player.animState = 2;
                        player.sprite.setSequence(player.animState);
                        player.lastFrame = -1;
                        player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);
                        player.paused = false;
                        player.hitCount = player.frameCount - 1;
                        player.comboTimer = 1;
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
