package unnamed;

import java.util.Vector;

public final class GameMenuScreen extends Scene {
    public byte phase = 0;
    public GameWorld game2;
    private Sprite dialog2;
    public Sprite mainMenu;
    public Sprite commandBar;
    private Sprite dragSprite;
    private Sprite bossSprite;
    private Sprite banner;
    public Vector messages = new Vector();
    public Vector itemList = new Vector();
    public Vector inventoryItems = new Vector();
    private int mapWidth;
    public int counter2 = 0;
    private Counter currentScript;
    private Vector historyList = new Vector();
    private Vector[] itemPools = new Vector[4];
    private Vector[] moveParams = new Vector[4];
    private Vector effects = new Vector();
    public Vector choices = new Vector();
    public Vector extraSlots = new Vector();

    public final void onExit() {
        // frameTimer runs from 0 to 200 and then wraps to 0. On every 20th tick the oldest message
        // is dropped, so a queue of three messages is empty about 60 ticks after the last one was
        // added.
        if (this.frameTimer < 200) {
            ++this.frameTimer;
            if (this.frameTimer % 20 == 0 && this.messages.size() > 0) {
                this.messages.removeElementAt(0);
            }
        } else {
            this.frameTimer = 0;
        }

        // The state field drives the script runner. State 0 polls for a script that can start, and
        // state 1 runs one step of the current script. Most other states wait for that step to
        // finish, then advance script.index and go back to state 1.
        switch (this.state) {
            case 0: {
                this.game2.updateWorld();
                // The main dialog script is checked before the choice and extra lists, so it
                // always wins when more than one script can start in the same frame.
                if (checkDialogStep(Scene.dialog)) {
                    this.currentScript = Scene.dialog;
                    removeItem(this.state, (byte) 1);
                    return;
                }
                GameMenuScreen screen = this;
                boolean found;
                // This finds the first script that can start, looking at every entry in choices
                // before any entry in extraSlots. That order decides priority, so a script moved
                // into choices runs ahead of the extra slots.
                search: {
                    if (this.choices.size() > 0) {
                        for (int i = 0; i < screen.choices.size(); ++i) {
                            Counter script = (Counter) screen.choices.elementAt(i);
                            if (screen.checkDialogStep(script)) {
                                screen.currentScript = null;
                                screen.currentScript = script;
                                found = true;
                                break search;
                            }
                        }
                    }
                    if (screen.extraSlots.size() > 0) {
                        for (int i = 0; i < screen.extraSlots.size(); ++i) {
                            Counter script = (Counter) screen.extraSlots.elementAt(i);
                            if (screen.checkDialogStep(script)) {
                                screen.currentScript = null;
                                screen.currentScript = script;
                                found = true;
                                break search;
                            }
                        }
                    }
                    // This is reached only when neither list had a script that could start. State
                    // 0 then stays idle for this frame.
                    found = false;
                }
                if (found) {
                    removeItem(this.state, (byte) 1);
                    return;
                }
                return;
            }
            case 1:
                if (this.checkDialogStep(this.currentScript)) {
                    // Dialog text is reloaded only when this step names a dialog id different from
                    // the one already loaded. Consecutive steps in the same dialog do not reload
                    // it.
                    if (this.currentScript == Scene.dialog && this.currentScript.steps[this.currentScript.index].dialogId != Scene.dialogId) {
                        Scene.dialogId = this.currentScript.steps[this.currentScript.index].dialogId;
                        Scene.loadDialog();
                    }

                    Counter script = this.currentScript;
                    GameMenuScreen screen = this;
                    // These diagnostic prints run on every step executed in state 1.
                    System.out.println("当前地图ID" + Scene.mapId);
                    System.out.println("脚本ID" + script.index);
                    System.out.println("脚本类型" + script.steps[script.index].type);
                    // Each step type either finishes at once, by advancing script.index and
                    // returning to state 1, or hands over to a wait state that advances the index
                    // once it is done.
                    switch (script.steps[script.index].type) {
                        case 0:
                            // For a shake, mode is the strength. tick 15 is the number of frames
                            // that state 13 counts down before the shake fields are cleared.
                            screen.game2.shakeTimer = script.steps[script.index].mode;
                            screen.game2.tick = 15;
                            screen.removeItem(screen.state, (byte) 13);
                            return;
                        case 1:
                            screen.dialog2 = null;
                            screen.dialog2 = Scene.loadSprite("/other", script.steps[script.index].mode);
                            // When both target and targetY are -1, the sprite is placed at the
                            // default point 120,160. Otherwise the step's own coordinates are
                            // used.
                            if (script.steps[script.index].target == -1 && script.steps[script.index].targetY == -1) {
                                screen.dialog2.setPosition(120, 160);
                            } else {
                                screen.dialog2.setPosition(script.steps[script.index].target, script.steps[script.index].targetY);
                            }

                            screen.dialog2.setFrame((int) script.steps[script.index].index);
                            // A positive count makes the animation loop with setLoops(-1). State 2
                            // waits on isFinished, so how the sprite is looped decides how long
                            // that wait lasts.
                            if (script.steps[script.index].count > 0) {
                                screen.dialog2.setLoops(-1);
                            }

                            screen.removeItem(screen.state, (byte) 2);
                            return;
                        case 2:
                            screen.addHistory(1);
                            if (script.steps[script.index].mode == 1) {
                                // With index 0 the whole frame set is shown at once. Any other
                                // index scrolls it in, starting from line 1, and state 3 grows the
                                // scroll by one per tick.
                                if (script.steps[script.index].index == 0) {
                                    screen.setFrame(script.frameSets[script.steps[script.index].target], 0, 240);
                                } else {
                                    // prevScroll must start at 1 here, because state 3 keeps
                                    // incrementing it until it passes length + 10. A set of 5
                                    // lines therefore scrolls for ticks 1 to 15, ending with 10
                                    // extra ticks after the last line.
                                    screen.prevScroll = 1;
                                    screen.setFrameData(script.frameSets[script.steps[script.index].target], screen.prevScroll, 240);
                                }
                            } else if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].index == 0) {
                                    screen.setFrame(script.frameSets[script.steps[script.index].target], 0, 240);
                                } else {
                                    screen.prevScroll = 1;
                                    screen.setFrameData(script.frameSets[script.steps[script.index].target], screen.prevScroll, 240);
                                }
                            }

                            screen.removeItem(screen.state, (byte) 3);
                            return;
                        case 3:
                            // These fields copy the step's map id and entry point into Scene,
                            // where the next screen reads them.
                            Scene.mapId = script.steps[script.index].target;
                            Scene.entryX = script.steps[script.index].targetY;
                            Scene.entryY = script.steps[script.index].valueA;
                            Scene.entryMode = script.steps[script.index].mode;
                            Scene.entryIndex = script.steps[script.index].index;
                            Scene.entryCount = script.steps[script.index].count;
                            Scene.entrySpeed = script.steps[script.index].speed;
                            screen.game2.updateWorld();
                            // The index is advanced before the screen switch, so this map-change
                            // step is not run again when the script resumes on the new map.
                            script.index++;
                            game.loadingScene.switchScreen(game.menuScreen, (byte) 3, (byte) 104);
                            return;
                        case 4:
                            screen.addHistory(1);
                            screen.setFrame(script.frameSets[script.steps[script.index].target], 0, 240);
                            screen.removeItem(screen.state, (byte) 4);
                            return;
                        case 5:
                            // A non-negative mode fills every tileCache slot. Slot 0 takes a
                            // portrait whose source table is chosen by mode, and every other slot
                            // takes the script's frame set. A negative mode fills only slot 1.
                            if (script.steps[script.index].mode >= 0) {
                                screen.addHistory(2);

                                for (int i = 0; i < screen.tileCache.length; ++i) {
                                    if (i == 0) {
                                        if (script.steps[script.index].mode == 0) {
                                            screen.setFrame(screen.game2.player.frameTable[script.steps[script.index].index], i, 240);
                                        } else if (script.steps[script.index].mode == 1) {
                                            screen.setFrame(Hazard.frames[script.steps[script.index].index], i, 240);
                                        } else if (script.steps[script.index].mode == 2) {
                                            screen.setFrame(Mover.frames[script.steps[script.index].index], i, 240);
                                        } else if (script.steps[script.index].mode == 3) {
                                            screen.setFrame(Enemy.frames[script.steps[script.index].index], i, 240);
                                        } else if (script.steps[script.index].mode == 0) {
                                            screen.setFrame(Enemy.frames[script.steps[script.index].index], i, 240);
                                        }
                                    } else {
                                        screen.setFrame(script.frameSets[script.steps[script.index].target], i, 240);
                                    }
                                }
                            } else {
                                screen.addHistory(2);
                                screen.setFrame(script.frameSets[script.steps[script.index].target], 1, 240);
                            }

                            // The player's input is locked while this frame is shown. State 5 is
                            // the step that waits for it to close.
                            screen.game2.updateWorld();
                            screen.game2.player.inputLocked = true;
                            screen.removeItem(screen.state, (byte) 5);
                            return;
                        case 6:
                            // This hides the overlay sprite that step type 1 loaded. The step
                            // completes at once.
                            screen.dialog2 = null;
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 7:
                            // For the player, mode 0 acts only when count is 0. Modes 1 to 3 pass
                            // index and count on to the NPC, switch or door state setters, with
                            // the flag set to true.
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].count == 0) {
                                    screen.game2.player.visible = true;
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                Scene.setNpcState(script.steps[script.index].index, script.steps[script.index].count, true, -1);
                            } else if (script.steps[script.index].mode == 2) {
                                Scene.setSwitchState(script.steps[script.index].index, script.steps[script.index].count, true);
                            } else if (script.steps[script.index].mode == 3) {
                                Scene.setDoorState(script.steps[script.index].index, script.steps[script.index].count, true, false);
                            }

                            screen.game2.updateWorld();
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 8:
                            // This mirrors step type 7 with the flags set to false, so it hides or
                            // disables instead.
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].count == 0) {
                                    screen.game2.player.visible = false;
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                Scene.setNpcState(script.steps[script.index].index, script.steps[script.index].count, false, -1);
                            } else if (script.steps[script.index].mode == 2) {
                                Scene.setSwitchState(script.steps[script.index].index, script.steps[script.index].count, false);
                            } else if (script.steps[script.index].mode == 3) {
                                Scene.setDoorState(script.steps[script.index].index, script.steps[script.index].count, false, false);
                            }

                            screen.game2.updateWorld();
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 9:
                            // Only the actors are turned here, toward target. State 6 does the
                            // actual walking, and for modes 1, 3 and 4 it reads the actors that
                            // were collected into historyList.
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].index == 0) {
                                    if (screen.game2.player.posX < script.steps[script.index].target) {
                                        screen.game2.player.setFacing(Constants.RIGHT);
                                        screen.setPlayerAction((byte) 15);
                                    } else {
                                        screen.game2.player.setFacing(Constants.LEFT);
                                        screen.setPlayerAction((byte) 1);
                                    }
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                // historyList is reused as scratch storage by several step types.
                                // It must be rebuilt here because the wait state that follows
                                // reads it.
                                screen.historyList.removeAllElements();
                                if (game.menuScreen.game2.hazards.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                        if (npc.typeId == script.steps[script.index].index && npc.active) {
                                            screen.historyList.addElement(npc);
                                        }
                                    }
                                }

                                if (screen.historyList.size() > 0) {
                                    for (int i = 0; i < screen.historyList.size(); ++i) {
                                        Hazard npc = (Hazard) screen.historyList.elementAt(i);
                                        if (npc.posX < script.steps[script.index].target) {
                                            npc.sprite.setState((byte) 1);
                                            npc.facing = Constants.RIGHT;
                                            npc.sprite.setFrame(1);
                                            npc.sprite.setLoops(0);
                                        } else {
                                            npc.sprite.setState((byte) 0);
                                            npc.facing = Constants.LEFT;
                                            npc.sprite.setFrame(1);
                                            npc.sprite.setLoops(0);
                                        }
                                    }
                                }
                            } else if (script.steps[script.index].mode != 2) {
                                if (script.steps[script.index].mode == 3) {
                                    screen.historyList.removeAllElements();
                                    screen.historyList.addElement(Scene.findDoor(script.steps[script.index].index));
                                    if (screen.historyList.size() > 0) {
                                        Actor actor = (Boss) screen.historyList.elementAt(0);
                                        if (actor.posX < script.steps[script.index].target) {
                                            actor.animator.setState((byte) 1);
                                            actor.facing = Constants.RIGHT;
                                            actor.animator.setFrame(1);
                                            actor.animator.setLoops(0);
                                        } else {
                                            actor.animator.setState((byte) 0);
                                            actor.facing = Constants.LEFT;
                                            actor.animator.setFrame(1);
                                            actor.animator.setLoops(0);
                                        }
                                    }
                                } else if (script.steps[script.index].mode == 4) {
                                    screen.historyList.removeAllElements();
                                    if (game.menuScreen.game2.enemies.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.game2.enemies.size(); ++i) {
                                            Enemy enemy = (Enemy) game.menuScreen.game2.enemies.elementAt(i);
                                            // Enemies are collected only when they are not
                                            // disabled and Scene.isActive is false.
                                            if (enemy.groupId == script.steps[script.index].index && !enemy.disabled && !Scene.isActive) {
                                                screen.historyList.addElement(enemy);
                                            }
                                        }
                                    }

                                    if (screen.historyList.size() > 0) {
                                        for (int i = 0; i < screen.historyList.size(); ++i) {
                                            Actor actor = (Enemy) screen.historyList.elementAt(i);
                                            if (actor.posX < script.steps[script.index].target) {
                                                actor.animator.setState((byte) 1);
                                                actor.facing = Constants.RIGHT;
                                                actor.animator.setFrame(1);
                                                actor.animator.setLoops(0);
                                            } else {
                                                actor.animator.setState((byte) 0);
                                                actor.facing = Constants.LEFT;
                                                actor.animator.setFrame(1);
                                                actor.animator.setLoops(0);
                                            }
                                        }
                                    }
                                }
                            }

                            screen.removeItem(screen.state, (byte) 6);
                            return;
                        case 10: {
                            // The mode is mapped to a key code that is fed in as if the key had
                            // been pressed. Codes 48 to 57 are the character codes of '0' to '9',
                            // 42 is '*' and 35 is '#'. An unlisted mode leaves -99, which stands
                            // for no key.
                            byte mode = script.steps[script.index].mode;
                            int key = -99;
                            switch (mode) {
                                case 0:
                                    key = 48;
                                    break;
                                case 1:
                                    key = 49;
                                    break;
                                case 2:
                                    key = 50;
                                    break;
                                case 3:
                                    key = 51;
                                    break;
                                case 4:
                                    key = 52;
                                    break;
                                case 5:
                                    key = 53;
                                    break;
                                case 6:
                                    key = 54;
                                    break;
                                case 7:
                                    key = 55;
                                    break;
                                case 8:
                                    key = 56;
                                    break;
                                case 9:
                                    key = 57;
                                    break;
                                case 10:
                                    key = -6;
                                    break;
                                case 11:
                                    key = -7;
                                    break;
                                case 12:
                                    key = 42;
                                    break;
                                case 13:
                                    key = 35;
                                    break;
                                default:
                                    break;
                            }

                            Scene.tickCount = key;
                            // With index 0 the key is applied at once through dispatchAction, and
                            // then every key field is reset to -99. State 7 finishes only when
                            // Scene.tickCount is back at -99, so for any other index something
                            // else must clear it.
                            if (script.steps[script.index].index == 0) {
                                screen.keyCode = Scene.tickCount;
                                // moveState 24 is left untouched here. Every other move state is
                                // reset to 0 before the key is dispatched.
                                if (screen.game2.player.moveState != 24) {
                                    screen.game2.player.moveState = 0;
                                }

                                screen.dispatchAction();
                                screen.keyCode = -99;
                                screen.game2.player.skillType = -1;
                                Scene.tickCount = -99;
                                screen.game2.updateWorld();
                            }

                            screen.removeItem(screen.state, (byte) 7);
                            return;
                        }
                        case 12:
                            Scene.setVarValue(script.steps[script.index].mode, script.steps[script.index].index, script.steps[script.index].count);
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 13:
                            Scene.setQuestState(script.steps[script.index].mode, script.steps[script.index].index, script.steps[script.index].target, script.steps[script.index].targetY);
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 14:
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 15:
                            // Mode 0 places the camera one unit short of the target, so the pan in
                            // state 8 still runs for at least one tick. Mode 1 pans from wherever
                            // the camera already is.
                            if (script.steps[script.index].mode == 0) {
                                screen.game2.cameraX = script.steps[script.index].target - 1;
                                screen.game2.cameraY = script.steps[script.index].targetY - 1;
                                screen.removeItem(screen.state, (byte) 8);
                                return;
                            }

                            if (script.steps[script.index].mode == 1) {
                                screen.removeItem(screen.state, (byte) 8);
                                return;
                            }
                            break;
                        case 16:
                            // The target is worked out from the clamped camera position that
                            // centres on the chosen actor. It is written back into the step
                            // itself, because state 8 reads target and targetY from there.
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].index == 0) {
                                    int[] camera = screen.game2.getClampedCamera(screen.game2.player.posX, screen.game2.player.posY);
                                    script.steps[script.index].target = camera[0];
                                    script.steps[script.index].targetY = camera[1];
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                screen.historyList.removeAllElements();
                                screen.historyList.addElement(Scene.findNpc(script.steps[script.index].index));
                                if (screen.historyList.size() > 0) {
                                    Hazard npc = (Hazard) screen.historyList.elementAt(0);
                                    int[] camera = screen.game2.getClampedCamera(npc.posX, npc.posY);
                                    script.steps[script.index].target = camera[0];
                                    script.steps[script.index].targetY = camera[1];
                                }
                            } else if (script.steps[script.index].mode != 2) {
                                if (script.steps[script.index].mode == 3) {
                                    screen.historyList.removeAllElements();
                                    screen.historyList.addElement(Scene.findDoor(script.steps[script.index].index));
                                    if (screen.historyList.size() > 0) {
                                        Actor actor = (Boss) screen.historyList.elementAt(0);
                                        int[] camera = screen.game2.getClampedCamera(actor.posX, actor.posY);
                                        script.steps[script.index].target = camera[0];
                                        script.steps[script.index].targetY = camera[1];
                                        System.out.println("BOSS坐标为:" + script.steps[script.index].target + "//" + script.steps[script.index].targetY);
                                    } else {
                                        System.out.println("没有找到这个BOSS");
                                    }
                                } else if (script.steps[script.index].mode == 4) {
                                    screen.historyList.removeAllElements();
                                    screen.historyList.addElement(Scene.findBuilding(script.steps[script.index].index));
                                    if (screen.historyList.size() > 0) {
                                        Actor actor = (Enemy) screen.historyList.elementAt(0);
                                        int[] camera = screen.game2.getClampedCamera(actor.posX, actor.posY);
                                        script.steps[script.index].target = camera[0];
                                        script.steps[script.index].targetY = camera[1];
                                    }
                                }
                            }

                            // A count of 0 jumps the camera straight to the target, and state 8
                            // then completes on its first check. A count of 1 pans smoothly.
                            if (script.steps[script.index].count == 0) {
                                screen.game2.cameraX = script.steps[script.index].target;
                                screen.game2.cameraY = script.steps[script.index].targetY;
                                screen.removeItem(screen.state, (byte) 8);
                                return;
                            }

                            if (script.steps[script.index].count == 1) {
                                screen.removeItem(screen.state, (byte) 8);
                                return;
                            }
                            break;
                        case 17:
                            // The setFrame calls pick an animation to play. A count of 0 resets
                            // the actor to its default pose with no looping, and any other count
                            // plays that frame index with looping. Every mode except 6 and 7 then
                            // waits in state 9.
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].index == 0) {
                                    if (script.steps[script.index].count == 0) {
                                        screen.game2.dispatchAction((byte) 0, screen.game2.player);
                                        screen.game2.player.animator.setLoops(0);
                                    } else {
                                        screen.game2.player.animator.setFrame((int) script.steps[script.index].count);
                                        screen.game2.player.animator.setLoops(-1);
                                    }
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                screen.historyList.removeAllElements();
                                if (game.menuScreen.game2.hazards.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                        if (npc.typeId == script.steps[script.index].index && npc.active) {
                                            screen.historyList.addElement(npc);
                                        }
                                    }
                                }

                                if (screen.historyList.size() > 0) {
                                    for (int i = 0; i < screen.historyList.size(); ++i) {
                                        NpcBase npc = (Hazard) screen.historyList.elementAt(i);
                                        if (script.steps[script.index].count == 0) {
                                            npc.sprite.setFrame(0);
                                            npc.sprite.setLoops(0);
                                        } else {
                                            npc.sprite.setFrame((int) script.steps[script.index].count);
                                            npc.sprite.setLoops(-1);
                                        }
                                    }
                                }
                            } else if (script.steps[script.index].mode != 2) {
                                if (script.steps[script.index].mode == 3) {
                                    screen.historyList.removeAllElements();
                                    if (game.menuScreen.game2.hazards.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                            Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                            if (npc.typeId == script.steps[script.index].index) {
                                                screen.historyList.addElement(npc);
                                            }
                                        }
                                    }

                                    if (screen.historyList.size() > 0) {
                                        for (int i = 0; i < screen.historyList.size(); ++i) {
                                            Boss boss = (Boss) screen.historyList.elementAt(i);
                                            if (script.steps[script.index].count == 0) {
                                                boss.damageBase = 1;
                                                boss.setState((byte) 0);
                                                boss.animator.setLoops(0);
                                            } else {
                                                boss.animator.setFrame((int) script.steps[script.index].count);
                                                boss.animator.setLoops(-1);
                                            }
                                        }
                                    }
                                } else if (script.steps[script.index].mode == 4) {
                                    screen.historyList.removeAllElements();
                                    if (game.menuScreen.game2.enemies.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.game2.enemies.size(); ++i) {
                                            Enemy enemy = (Enemy) game.menuScreen.game2.enemies.elementAt(i);
                                            if (enemy.groupId == script.steps[script.index].index && !enemy.disabled && !Scene.isActive) {
                                                screen.historyList.addElement(enemy);
                                            }
                                        }
                                    }

                                    if (screen.historyList.size() > 0) {
                                        for (int i = 0; i < screen.historyList.size(); ++i) {
                                            Enemy enemy = (Enemy) screen.historyList.elementAt(i);
                                            if (script.steps[script.index].count == 0) {
                                                enemy.transitionFlag = 1;
                                                enemy.setState((byte) 0);
                                                enemy.animator.setLoops(0);
                                            } else {
                                                enemy.animator.setFrame((int) script.steps[script.index].count);
                                                enemy.animator.setLoops(-1);
                                            }
                                        }
                                    }
                                } else if (script.steps[script.index].mode == 5) {
                                    screen.historyList.removeAllElements();
                                    if (game.menuScreen.game2.barriers.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.game2.barriers.size(); ++i) {
                                            Barrier barrier = (Barrier) game.menuScreen.game2.barriers.elementAt(i);
                                            if (barrier.typeId == script.steps[script.index].index) {
                                                screen.historyList.addElement(barrier);
                                            }
                                        }
                                    }

                                    if (screen.historyList.size() > 0) {
                                        for (int i = 0; i < screen.historyList.size(); ++i) {
                                            Barrier barrier = (Barrier) screen.historyList.elementAt(i);
                                            barrier.sprite.setFrame((int) script.steps[script.index].count);
                                            barrier.sprite.setLoops(-1);
                                        }
                                    }
                                } else {
                                    // Modes 6 and 7 change the animation and finish the step at
                                    // once, without waiting for it to play out.
                                    if (script.steps[script.index].mode == 6) {
                                        screen.historyList.removeAllElements();
                                        if (game.menuScreen.game2.hazards.size() > 0) {
                                            for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                                Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                                if (npc.typeId == script.steps[script.index].index && npc.active) {
                                                    screen.historyList.addElement(npc);
                                                }
                                            }
                                        }

                                        // Mode 6 also records the NPC state against the current
                                        // map, passing count along with it.
                                        Scene.setNpcState(Scene.mapId, script.steps[script.index].index, true, script.steps[script.index].count);
                                        if (screen.historyList.size() > 0) {
                                            for (int i = 0; i < screen.historyList.size(); ++i) {
                                                NpcBase npc = (Hazard) screen.historyList.elementAt(i);
                                                if (script.steps[script.index].count == 0) {
                                                    npc.sprite.setFrame(0);
                                                    npc.sprite.setLoops(0);
                                                } else {
                                                    npc.sprite.setFrame((int) script.steps[script.index].count);
                                                    npc.sprite.setLoops(-1);
                                                }
                                            }
                                        }

                                        screen.game2.updateWorld();
                                        script.index++;
                                        screen.removeItem(screen.state, (byte) 1);
                                        return;
                                    }

                                    if (script.steps[script.index].mode == 7) {
                                        screen.historyList.removeAllElements();
                                        screen.historyList.addElement(Scene.findDoor(script.steps[script.index].index));
                                        if (screen.historyList.size() > 0) {
                                            Boss boss = (Boss) screen.historyList.elementAt(0);
                                            if (script.steps[script.index].count == 0) {
                                                boss.damageBase = 1;
                                                boss.setState((byte) 0);
                                                boss.animator.setLoops(0);
                                            } else {
                                                boss.animator.setFrame((int) script.steps[script.index].count);
                                                boss.animator.setLoops(-1);
                                            }
                                        }

                                        screen.game2.updateWorld();
                                        script.index++;
                                        screen.removeItem(screen.state, (byte) 1);
                                        return;
                                    }
                                }
                            }

                            screen.removeItem(screen.state, (byte) 9);
                            return;
                        case 18:
                            // target, targetY, valueA and valueB are item ids, each paired with a
                            // quantity field: mode, index, count and speed. A negative id skips
                            // that slot. The id 9999 in the first slot instead grants mode × 100
                            // score, so a mode of 3 gives 300.
                            if (script.steps[script.index].target >= 0) {
                                if (script.steps[script.index].target != 9999) {
                                    Item item = new Item(script.steps[script.index].target);
                                    for (int i = 0; i < script.steps[script.index].mode; ++i) {
                                        screen.addItem(item);
                                    }

                                    screen.showReward(2, item.price);
                                } else {
                                    screen.showReward(1, script.steps[script.index].mode * 100);
                                    screen.game2.player.score += script.steps[script.index].mode * 100;
                                }
                            }

                            if (script.steps[script.index].targetY >= 0) {
                                Item item = new Item(script.steps[script.index].targetY);
                                for (int i = 0; i < script.steps[script.index].index; ++i) {
                                    screen.addItem(item);
                                }

                                screen.showReward(2, item.price);
                            }

                            if (script.steps[script.index].valueA >= 0) {
                                Item item = new Item(script.steps[script.index].valueA);
                                for (int i = 0; i < script.steps[script.index].count; ++i) {
                                    screen.addItem(item);
                                }

                                screen.showReward(2, item.price);
                            }

                            if (script.steps[script.index].valueB >= 0) {
                                Item item = new Item(script.steps[script.index].valueB);
                                for (int i = 0; i < script.steps[script.index].speed; ++i) {
                                    screen.addItem(item);
                                }

                                screen.showReward(2, item.price);
                            }

                            // Setting frameTimer to 1 restarts the message cycle, so the reward
                            // messages just added stay up for about 19 ticks before the first one
                            // is dropped.
                            screen.frameTimer = 1;
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 19:
                            // Each non-negative id in the four slots is used with the same mode
                            // value.
                            if (script.steps[script.index].target >= 0) {
                                Item item = new Item(script.steps[script.index].target);
                                screen.useItem(script.steps[script.index].mode, item);
                            }

                            if (script.steps[script.index].targetY >= 0) {
                                Item item = new Item(script.steps[script.index].targetY);
                                screen.useItem(script.steps[script.index].mode, item);
                            }

                            if (script.steps[script.index].valueA >= 0) {
                                Item item = new Item(script.steps[script.index].valueA);
                                screen.useItem(script.steps[script.index].mode, item);
                            }

                            if (script.steps[script.index].valueB >= 0) {
                                Item item = new Item(script.steps[script.index].valueB);
                                screen.useItem(script.steps[script.index].mode, item);
                            }

                            screen.frameTimer = 1;
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 20:
                            // A count of 2 means face right, and any other count means face left.
                            // The step then finishes at once.
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].index == 0) {
                                    if (script.steps[script.index].count == 2) {
                                        screen.game2.player.setFacing(Constants.RIGHT);
                                        screen.setPlayerAction((byte) 0);
                                    } else {
                                        screen.game2.player.setFacing(Constants.LEFT);
                                        screen.setPlayerAction((byte) 0);
                                    }
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                screen.historyList.removeAllElements();
                                if (game.menuScreen.game2.hazards.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                        if (npc.typeId == script.steps[script.index].index) {
                                            screen.historyList.addElement(npc);
                                        }
                                    }
                                }

                                if (screen.historyList.size() > 0) {
                                    for (int i = 0; i < screen.historyList.size(); ++i) {
                                        Hazard npc = (Hazard) screen.historyList.elementAt(i);
                                        if (script.steps[script.index].count == 2) {
                                            npc.sprite.setState((byte) 1);
                                            npc.facing = Constants.RIGHT;
                                        } else {
                                            npc.sprite.setState((byte) 0);
                                            npc.facing = Constants.LEFT;
                                        }
                                    }
                                }
                            } else if (script.steps[script.index].mode != 2) {
                                if (script.steps[script.index].mode == 3) {
                                    screen.historyList.removeAllElements();
                                    screen.historyList.addElement(Scene.findDoor(script.steps[script.index].index));
                                    if (screen.historyList.size() > 0) {
                                        Boss boss = (Boss) screen.historyList.elementAt(0);
                                        if (script.steps[script.index].count == 2) {
                                            boss.animator.setState((byte) 1);
                                            boss.facing = Constants.RIGHT;
                                            boss.damageBase = 1;
                                            boss.setState((byte) 0);
                                        } else {
                                            boss.animator.setState((byte) 0);
                                            boss.facing = Constants.LEFT;
                                            boss.damageBase = 1;
                                            boss.setState((byte) 0);
                                        }
                                    }
                                } else if (script.steps[script.index].mode == 4) {
                                    screen.historyList.removeAllElements();
                                    if (game.menuScreen.game2.enemies.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.game2.enemies.size(); ++i) {
                                            Enemy enemy = (Enemy) game.menuScreen.game2.enemies.elementAt(i);
                                            if (enemy.groupId == script.steps[script.index].index && !enemy.disabled && !Scene.isActive) {
                                                screen.historyList.addElement(enemy);
                                            }
                                        }
                                    }

                                    if (screen.historyList.size() > 0) {
                                        for (int i = 0; i < screen.historyList.size(); ++i) {
                                            Enemy enemy = (Enemy) screen.historyList.elementAt(i);
                                            if (script.steps[script.index].count == 2) {
                                                enemy.animator.setState((byte) 1);
                                                enemy.facing = Constants.RIGHT;
                                                enemy.transitionFlag = 1;
                                                enemy.setState((byte) 0);
                                            } else {
                                                enemy.animator.setState((byte) 0);
                                                enemy.facing = Constants.LEFT;
                                                enemy.transitionFlag = 1;
                                                enemy.setState((byte) 0);
                                            }
                                        }
                                    }
                                }
                            }

                            screen.game2.updateWorld();
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 21:
                            // The id 9999 takes away mode × 100 score, and the score never goes
                            // below 0. Any other target is passed to removeItem with mode as the
                            // amount.
                            if (script.steps[script.index].target == 9999) {
                                screen.game2.player.score -= script.steps[script.index].mode * 100;
                                if (screen.game2.player.score < 0) {
                                    screen.game2.player.score = 0;
                                }
                            } else {
                                screen.removeItem(script.steps[script.index].target, script.steps[script.index].mode);
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 22:
                            screen.advanceLevel(script.steps[script.index].mode);
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 23:
                            // counter2 is preset for the fade that state 11 runs. Mode 3 counts
                            // down, so it starts at 17. The other modes count up to 10 from 0.
                            screen.counter2 = 0;
                            if (screen.currentScript.steps[screen.currentScript.index].mode == 3) {
                                screen.counter2 = 17;
                            }

                            screen.removeItem(screen.state, (byte) 11);
                            return;
                        case 24:
                            // counter2 is preset for state 12. Modes 1 and 2 count down from 10,
                            // and mode 3 counts up from 0 to 17.
                            screen.counter2 = 10;
                            if (screen.currentScript.steps[screen.currentScript.index].mode == 3) {
                                screen.counter2 = 0;
                            }

                            screen.phase = 0;
                            screen.removeItem(screen.state, (byte) 12);
                            return;
                        case 25:
                            if (script.steps[script.index].mode == 0) {
                                // For the player, target 0 selects the player. A non-negative
                                // index sets the animation frame, and targetY and valueA give the
                                // new position.
                                if (script.steps[script.index].target == 0) {
                                    if (script.steps[script.index].index >= 0) {
                                        screen.game2.player.animator.setFrame((int) script.steps[script.index].index);
                                    }

                                    screen.game2.player.setPosition(script.steps[script.index].targetY, script.steps[script.index].valueA);
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                screen.historyList.removeAllElements();
                                if (game.menuScreen.game2.hazards.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                        if (npc.typeId == script.steps[script.index].target) {
                                            screen.historyList.addElement(npc);
                                        }
                                    }
                                }

                                if (screen.historyList.size() > 0) {
                                    for (int i = 0; i < screen.historyList.size(); ++i) {
                                        Hazard npc = (Hazard) screen.historyList.elementAt(i);
                                        if (script.steps[script.index].index >= 0) {
                                            npc.sprite.setFrame((int) script.steps[script.index].index);
                                        }

                                        // World coordinates are stored as shorts. The sprite
                                        // position is the world position minus the camera offset.
                                        npc.posX = (short) script.steps[script.index].targetY;
                                        npc.posY = (short) script.steps[script.index].valueA;
                                        npc.sprite.setPosition(npc.posX - screen.game2.cameraX, npc.posY - screen.game2.cameraY);
                                    }
                                }
                            } else if (script.steps[script.index].mode != 2) {
                                if (script.steps[script.index].mode == 3) {
                                    screen.historyList.removeAllElements();
                                    screen.historyList.addElement(Scene.findDoor((byte) script.steps[script.index].target));
                                    if (screen.historyList.size() > 0) {
                                        Actor actor = (Boss) screen.historyList.elementAt(0);
                                        if (script.steps[script.index].index >= 0) {
                                            actor.animator.setFrame((int) script.steps[script.index].index);
                                        }

                                        actor.posX = (short) script.steps[script.index].targetY;
                                        actor.posY = (short) script.steps[script.index].valueA;
                                        actor.animator.setPosition(actor.posX - screen.game2.cameraX, actor.posY - screen.game2.cameraY);
                                    }
                                } else if (script.steps[script.index].mode == 4) {
                                    screen.historyList.removeAllElements();
                                    screen.historyList.addElement(Scene.findBuilding((byte) script.steps[script.index].target));
                                    if (screen.historyList.size() > 0) {
                                        Actor actor = (Enemy) screen.historyList.elementAt(0);
                                        if (script.steps[script.index].index >= 0) {
                                            actor.animator.setFrame((int) script.steps[script.index].index);
                                        }

                                        actor.posX = (short) script.steps[script.index].targetY;
                                        actor.posY = (short) script.steps[script.index].valueA;
                                        actor.animator.setPosition(actor.posX - screen.game2.cameraX, actor.posY - screen.game2.cameraY);
                                    }
                                }
                            }

                            // A non-negative count adds one effect sprite at the same point. State
                            // 10 does not finish until this effect is done.
                            screen.effects.removeAllElements();
                            if (script.steps[script.index].count >= 0) {
                                Sprite effect = Scene.loadSprite("/other", script.steps[script.index].speed);
                                effect.setPosition(script.steps[script.index].targetY, script.steps[script.index].valueA);
                                screen.effects.addElement(effect);
                            }

                            screen.removeItem(screen.state, (byte) 10);
                            return;
                        case 26:
                            if (script.steps[script.index].mode == 0) {
                                // A negative index sets a current value directly: -1 sets energy
                                // and -2 sets spirit, each clamped to its maximum. Indexes 0 to 8
                                // add target to a stat, and other values change nothing.
                                if (script.steps[script.index].index < 0) {
                                    if (script.steps[script.index].index == -1) {
                                        screen.game2.player.energy = script.steps[script.index].target;
                                        if (screen.game2.player.energy > screen.game2.player.maxEnergy) {
                                            screen.game2.player.energy = screen.game2.player.maxEnergy;
                                        }
                                    } else if (script.steps[script.index].index == -2) {
                                        screen.game2.player.spirit = script.steps[script.index].target;
                                        if (screen.game2.player.spirit > screen.game2.player.maxSpirit) {
                                            screen.game2.player.spirit = screen.game2.player.maxSpirit;
                                        }
                                    }
                                } else {
                                    switch (script.steps[script.index].index) {
                                        case 0:
                                            screen.game2.player.maxEnergy += script.steps[script.index].target;
                                            break;
                                        case 1:
                                            screen.game2.player.maxSpirit += script.steps[script.index].target;
                                            break;
                                        case 2:
                                            screen.game2.player.strength += script.steps[script.index].target;
                                            break;
                                        case 3:
                                            screen.game2.player.agility += script.steps[script.index].target;
                                            break;
                                        case 4:
                                            screen.game2.player.vitality += script.steps[script.index].target;
                                            break;
                                        case 5:
                                            screen.game2.player.intellect += script.steps[script.index].target;
                                            break;
                                        case 6:
                                            screen.game2.player.luck += script.steps[script.index].target;
                                            break;
                                        case 7:
                                            screen.game2.player.charisma += script.steps[script.index].target;
                                            break;
                                        case 8:
                                            screen.game2.player.focus += script.steps[script.index].target;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 27: {
                            // This loads a side script and adds it to extraSlots, where state 0
                            // will pick it up once its next step can start.
                            Counter mission = new Counter();
                            mission.load("/bin/otherMission" + script.steps[script.index].mode + ".bin");
                            mission.index = 0;
                            mission.kind = script.steps[script.index].mode;
                            mission.frameSets = TextMeasurer.getInstance().loadLayers("bin/otherdialo" + script.steps[script.index].mode);
                            screen.extraSlots.addElement(mission);
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        }
                        case 28:
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].count == 0) {
                                    screen.game2.player.animSpeed = script.steps[script.index].speed;
                                    if (script.steps[script.index].target >= 0) {
                                        screen.game2.player.animator.setFrame(script.steps[script.index].target);
                                    }
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                Scene.setQuestState(script.steps[script.index].index, script.steps[script.index].count, script.steps[script.index].speed, script.steps[script.index].target);
                            } else if (script.steps[script.index].mode != 2 && script.steps[script.index].mode == 3) {
                                screen.historyList.removeAllElements();
                                screen.historyList.addElement(Scene.findDoor(script.steps[script.index].count));
                                if (screen.historyList.size() > 0) {
                                    Actor actor = (Boss) screen.historyList.elementAt(0);
                                    actor.animSpeed = script.steps[script.index].speed;
                                    if (script.steps[script.index].target >= 0) {
                                        actor.animator.setFrame(script.steps[script.index].target);
                                    }
                                }
                            }

                            screen.game2.updateWorld();
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 29:
                            // This moves the script from extraSlots into choices, which state 0
                            // checks first.
                            screen.choices.addElement(script);
                            screen.extraSlots.removeElement(script);
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 30:
                            Scene.setFlagValue(script.steps[script.index].mode, script.steps[script.index].index, script.steps[script.index].count);
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 31:
                            Scene.setActiveMap(script.steps[script.index].mode, script.steps[script.index].index);
                            // When Scene.isActive is set, every enemy that is not disabled is
                            // forced into state 6, and it gets a death effect if it lacks one.
                            if (Scene.isActive && game.menuScreen.game2.enemies.size() > 0) {
                                for (int i = 0; i < game.menuScreen.game2.enemies.size(); ++i) {
                                    Enemy enemy = (Enemy) game.menuScreen.game2.enemies.elementAt(i);
                                    if (!enemy.disabled) {
                                        enemy.applyDamage(enemy.deathFrame, true);
                                        enemy.deathSprite = null;
                                        if (enemy.deathEffect == null) {
                                            enemy.deathEffect = new Sprite(Scene.effectSprite);
                                            enemy.deathEffect.setFrame(0);
                                            enemy.deathEffect.setLoops(-1);
                                            enemy.deathEffect.setPosition(enemy.animator.getFrame(), enemy.animator.getFrameCount());
                                        }

                                        enemy.setState((byte) 6);
                                    }
                                }
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 32:
                            if (script.steps[script.index].mode == 0) {
                                Enemy template;
                                Enemy enemy;
                                // A template that already exists is reused for its animator and
                                // sprite sheet. Only when none matches is a new enemy built from
                                // the ids alone.
                                if ((template = LoadingScene.findSkillMatch(script.steps[script.index].count, script.steps[script.index].speed)) != null) {
                                    enemy = new Enemy(template.animator, template.spriteSheet, script.steps[script.index].count, script.steps[script.index].speed, (short) script.steps[script.index].valueA, (short) script.steps[script.index].valueB, (short) 0, (short) 0, (byte) script.steps[script.index].target, (byte) script.steps[script.index].targetY);
                                } else {
                                    enemy = new Enemy(script.steps[script.index].count, script.steps[script.index].speed, (short) script.steps[script.index].valueA, (short) script.steps[script.index].valueB, (short) 0, (short) 0, (byte) script.steps[script.index].target, (byte) script.steps[script.index].targetY);
                                }

                                // Extra skill data is loaded only for enemy categories 2 to 7.
                                if (enemy.category == 2 || enemy.category == 3 || enemy.category == 4 || enemy.category == 5 || enemy.category == 6 || enemy.category == 7) {
                                    game.loadingScene.loadSkillData(enemy);
                                }

                                if (script.steps[script.index].index == 1) {
                                    enemy.setFacing(Constants.LEFT);
                                } else if (script.steps[script.index].index == 2) {
                                    enemy.setFacing(Constants.RIGHT);
                                }

                                screen.game2.enemies.addElement(enemy);
                            } else if (script.steps[script.index].mode == 1) {
                                Boss template;
                                Boss boss;
                                if ((template = LoadingScene.findMatchingDb((short) script.steps[script.index].count, script.steps[script.index].speed)) != null) {
                                    boss = new Boss(template.animator, template.attackAnim, script.steps[script.index].count, script.steps[script.index].speed, (short) script.steps[script.index].valueA, (short) script.steps[script.index].valueB, (short) 0, (short) 0, (byte) script.steps[script.index].target, (byte) script.steps[script.index].targetY);
                                } else {
                                    boss = new Boss(script.steps[script.index].count, script.steps[script.index].speed, (short) script.steps[script.index].valueA, (short) script.steps[script.index].valueB, (short) 0, (short) 0, (byte) script.steps[script.index].target, (byte) script.steps[script.index].targetY);
                                }

                                game.loadingScene.loadSkillLayout(boss);
                                if (script.steps[script.index].index == 1) {
                                    boss.setFacing(Constants.LEFT);
                                } else if (script.steps[script.index].index == 2) {
                                    boss.setFacing(Constants.RIGHT);
                                }

                                screen.game2.monsters.addElement(boss);
                            } else if (script.steps[script.index].mode == 2) {
                                int[][] layers = TextMeasurer.getInstance().loadLayers("bin/dialo");
                                NpcBase template;
                                Hazard npc;
                                if ((template = LoadingScene.findEntryById((short) script.steps[script.index].count)) != null) {
                                    npc = new Hazard(template.sprite, script.steps[script.index].count, script.steps[script.index].speed, (short) script.steps[script.index].valueA, (short) script.steps[script.index].valueB, (short) 0, (short) 0);
                                } else {
                                    npc = new Hazard(script.steps[script.index].count, script.steps[script.index].speed, (short) script.steps[script.index].valueA, (short) script.steps[script.index].valueB, (short) 0, (short) 0);
                                }

                                LoadingScene.applyState(npc);
                                LoadingScene.setLayers(npc, layers);
                                game.menuScreen.game2.hazards.addElement(npc);
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 33:
                            // itemPools[i] and moveParams[i] are parallel lists. Entry j of one
                            // belongs to entry j of the other, so they must always be added to and
                            // removed from at the same index.
                            for (int i = 0; i < 4; ++i) {
                                if (screen.itemPools[i].size() > 0) {
                                    for (int j = 0; j < screen.itemPools[i].size(); ++j) {
                                        int[] params = (int[]) screen.moveParams[i].elementAt(j);
                                        if (i == 0) {
                                            Actor hero = screen.game2.player;
                                            // params[2] is the axis order: 0 means walk along x
                                            // first, and 1 means walk along y first. This block
                                            // only turns the actors to face their target. State 42
                                            // moves them.
                                            if (params[2] == 0) {
                                                if (hero.posX < params[0]) {
                                                    hero.moveState = 0;
                                                    hero.setFacing(Constants.RIGHT);
                                                    hero.animator.setFrame(1);
                                                } else if (hero.posX > params[0]) {
                                                    hero.moveState = 0;
                                                    hero.setFacing(Constants.LEFT);
                                                    hero.animator.setFrame(1);
                                                }
                                            } else if (params[2] == 1) {
                                                if (hero.posY < params[1]) {
                                                    hero.moveState = 0;
                                                    hero.animator.setFrame(1);
                                                } else if (hero.posY > params[1]) {
                                                    hero.moveState = 0;
                                                    hero.animator.setFrame(1);
                                                }
                                            }
                                        } else if (i == 1) {
                                            Hazard npc = (Hazard) screen.itemPools[i].elementAt(j);
                                            if (npc.posX < params[0] && npc.facing != Constants.RIGHT) {
                                                npc.sprite.setState((byte) 1);
                                                npc.facing = Constants.RIGHT;
                                            } else if (npc.posX > params[0] && npc.facing != Constants.LEFT) {
                                                npc.sprite.setState((byte) 0);
                                                npc.facing = Constants.LEFT;
                                            }

                                            npc.sprite.setFrame(1);
                                        }
                                    }
                                }
                            }

                            screen.removeItem(screen.state, (byte) 42);
                            return;
                        case 34: {
                            // Each queued mover gets four values: target x, target y, the axis
                            // order, and the step size per tick.
                            int[] params = new int[4];
                            params[0] = script.steps[script.index].target;
                            params[1] = script.steps[script.index].targetY;
                            params[2] = script.steps[script.index].count;
                            params[3] = script.steps[script.index].speed;
                            if (script.steps[script.index].mode == 0) {
                                if (script.steps[script.index].index == 0) {
                                    // For the player, only index 0 queues the player.
                                    screen.itemPools[0].addElement(screen.game2.player);
                                    screen.moveParams[0].addElement(params);
                                }
                            } else if (script.steps[script.index].mode == 1) {
                                if (game.menuScreen.game2.hazards.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.game2.hazards.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.game2.hazards.elementAt(i);
                                        if (npc.typeId == script.steps[script.index].index && npc.active) {
                                            screen.itemPools[1].addElement(npc);
                                            screen.moveParams[1].addElement(params);
                                        }
                                    }
                                }
                            } else if (script.steps[script.index].mode == 2) {
                                screen.itemPools[2].addElement(Scene.findDoor(script.steps[script.index].index));
                                screen.moveParams[2].addElement(params);
                            } else if (script.steps[script.index].mode == 3) {
                                screen.historyList.removeAllElements();
                                if (game.menuScreen.game2.enemies.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.game2.enemies.size(); ++i) {
                                        Enemy enemy = (Enemy) game.menuScreen.game2.enemies.elementAt(i);
                                        if (enemy.groupId == script.steps[script.index].index && !enemy.disabled && !Scene.isActive) {
                                            screen.itemPools[3].addElement(enemy);
                                            screen.moveParams[3].addElement(params);
                                        }
                                    }
                                }
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        }
                        case 35:
                            screen.bannerOffset = script.steps[script.index].mode;
                            screen.removeItem(screen.state, (byte) 41);
                            return;
                        case 95:
                            if (script.steps[script.index].mode == 0) {
                                screen.game2.playerProjectiles.removeAllElements();
                                screen.game2.enemyProjectiles.removeAllElements();
                                screen.game2.activeHits.removeAllElements();
                                screen.game2.expiredHits.removeAllElements();
                            } else if (script.steps[script.index].mode == 1 && game.menuScreen.game2.enemies.size() > 0) {
                                for (int i = 0; i < game.menuScreen.game2.enemies.size(); ++i) {
                                    Enemy enemy = (Enemy) game.menuScreen.game2.enemies.elementAt(i);
                                    if (!enemy.disabled) {
                                        enemy.disabled = true;
                                        enemy.disabledAt = System.currentTimeMillis();
                                    }
                                }
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 96: {
                            Counter choice;
                            if ((choice = Scene.findDialogById(screen.choices, script.steps[script.index].mode)) != null) {
                                screen.choices.removeElement(choice);
                                script.index++;
                                screen.removeItem(screen.state, (byte) 1);
                                return;
                            }

                            Counter extra;
                            if ((extra = Scene.findDialogById(screen.extraSlots, script.steps[script.index].mode)) != null) {
                                screen.extraSlots.removeElement(extra);
                                script.index++;
                                screen.removeItem(screen.state, (byte) 1);
                                return;
                            }

                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        }
                        case 97:
                            // A jump to a target outside the step array restarts the script at
                            // step 0.
                            if (script.steps[script.index].target >= 0 && script.steps[script.index].target <= script.steps.length - 1) {
                                script.index = script.steps[script.index].target;
                            } else {
                                script.index = 0;
                            }

                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 98:
                            // Scene.bonusTotal grows by the step's target value.
                            Scene.bonusTotal += script.steps[script.index].target;
                            script.index++;
                            screen.removeItem(screen.state, (byte) 1);
                            return;
                        case 99:
                            // Script end. A side script is removed from whichever list holds it,
                            // and the screen goes back to state 0. The main dialog script instead
                            // goes to state 100, which switches screen and rewinds the script to
                            // step 0.
                            if (script != Scene.dialog) {
                                boolean inChoices = false;
                                if (game.menuScreen.choices.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.choices.size(); ++i) {
                                        if ((Counter) game.menuScreen.choices.elementAt(i) == script) {
                                            inChoices = true;
                                            break;
                                        }
                                    }
                                }

                                if (inChoices) {
                                    screen.choices.removeElement(script);
                                } else {
                                    screen.extraSlots.removeElement(script);
                                }

                                screen.currentScript = null;
                                screen.removeItem(screen.state, (byte) 0);
                                return;
                            }

                            screen.removeItem(screen.state, (byte) 100);
                            return;
                        case 100:
                            System.out.println("到达计费点!~");
                            System.out.println("请求激活!~");
                            screen.removeItem(screen.state, (byte) 45);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 2:
                if (this.dialog2.isFinished()) {
                    this.currentScript.index++;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                return;
            case 3:
                // This keeps scrolling until prevScroll passes the line count by 10. That gives 10
                // extra ticks after the last line before the step ends.
                if (this.prevScroll < this.currentScript.frameSets[this.currentScript.steps[this.currentScript.index].target].length + 10) {
                    ++this.prevScroll;
                    this.setFrameData(this.currentScript.frameSets[this.currentScript.steps[this.currentScript.index].target], this.prevScroll, 240);
                    return;
                }
                this.currentScript.index++;
                this.removeItem(this.state, (byte) 1);
                return;
            case 4:
                // This waits 15 ticks, measured on bannerX, before the step ends.
                if (this.bannerX < 15) {
                    ++this.bannerX;
                    return;
                }
                this.currentScript.index++;
                this.removeItem(this.state, (byte) 1);
                return;
            case 6:
                if (this.currentScript.steps[this.currentScript.index].mode == 0) {
                    // The walk animation is started only once. While moveState is already 15 or 1,
                    // it is not restarted on every tick.
                    if (this.game2.player.moveState != 15 && this.game2.player.moveState != 1) {
                        if (this.game2.player.posX < Scene.dialog.steps[Scene.dialog.index].target) {
                            if (this.game2.player.moveState != 15) {
                                this.game2.player.moveState = 0;
                                this.game2.player.setFacing(Constants.RIGHT);
                                this.setPlayerAction((byte) 15);
                            }
                        } else if (this.game2.player.posX > Scene.dialog.steps[Scene.dialog.index].target && this.game2.player.moveState != 1) {
                            this.game2.player.moveState = 0;
                            this.game2.player.setFacing(Constants.LEFT);
                            this.setPlayerAction((byte) 1);
                        }
                    }

                    if (this.game2.player.moveState == 1) {
                        if (this.game2.player.posX < this.currentScript.steps[this.currentScript.index].target) {
                            // Each move is clamped to the target so the player lands exactly on
                            // it. The test for arrival needs exact equality.
                            this.game2.player.posX += Constants.SPEED;
                            if (this.game2.player.posX > this.currentScript.steps[this.currentScript.index].target) {
                                this.game2.player.posX = this.currentScript.steps[this.currentScript.index].target;
                            }
                        }
                    } else if (this.game2.player.moveState == 15 && this.game2.player.posX >= this.currentScript.steps[this.currentScript.index].target) {
                        this.game2.player.posX -= Constants.SPEED;
                        if (this.game2.player.posX < this.currentScript.steps[this.currentScript.index].target) {
                            this.game2.player.posX = this.currentScript.steps[this.currentScript.index].target;
                        }
                    }

                    if (this.game2.player.posY > this.currentScript.steps[this.currentScript.index].targetY) {
                        this.game2.player.posY -= Constants.SPEED;
                        if (this.game2.player.posY < this.currentScript.steps[this.currentScript.index].targetY) {
                            this.game2.player.posY = this.currentScript.steps[this.currentScript.index].targetY;
                        }
                    } else if (this.game2.player.posY < this.currentScript.steps[this.currentScript.index].targetY) {
                        this.game2.player.posY += Constants.SPEED;
                        if (this.game2.player.posY > this.currentScript.steps[this.currentScript.index].targetY) {
                            this.game2.player.posY = this.currentScript.steps[this.currentScript.index].targetY;
                        }
                    }

                    if (this.game2.player.posX == this.currentScript.steps[this.currentScript.index].target && this.game2.player.posY == this.currentScript.steps[this.currentScript.index].targetY) {
                        // On arrival the player goes back to action 0 before the script continues.
                        this.game2.dispatchAction((byte) 0, this.game2.player);
                        this.currentScript.index++;
                        this.removeItem(this.state, (byte) 1);
                    }
                } else if (this.currentScript.steps[this.currentScript.index].mode == 1) {
                    if (this.historyList.size() > 0) {
                        for (int i = 0; i < this.historyList.size(); ++i) {
                            Hazard npc = (Hazard) this.historyList.elementAt(i);
                            if (npc.facing == Constants.LEFT) {
                                npc.posX -= Constants.STEP;
                                if (npc.posX < this.currentScript.steps[this.currentScript.index].target) {
                                    npc.posX = (short) this.currentScript.steps[this.currentScript.index].target;
                                }
                            } else if (npc.facing == Constants.RIGHT) {
                                npc.posX += Constants.STEP;
                                if (npc.posX > this.currentScript.steps[this.currentScript.index].target) {
                                    npc.posX = (short) this.currentScript.steps[this.currentScript.index].target;
                                }
                            }

                            if (npc.posY > this.currentScript.steps[this.currentScript.index].targetY) {
                                npc.posY -= Constants.SPEED;
                                if (npc.posY < this.currentScript.steps[this.currentScript.index].targetY) {
                                    npc.posY = (short) this.currentScript.steps[this.currentScript.index].targetY;
                                }
                            } else if (npc.posY < this.currentScript.steps[this.currentScript.index].targetY) {
                                npc.posY += Constants.SPEED;
                                if (npc.posY > this.currentScript.steps[this.currentScript.index].targetY) {
                                    npc.posY = (short) this.currentScript.steps[this.currentScript.index].targetY;
                                }
                            }

                            // The step completes only when the last collected NPC reaches the
                            // target.
                            if (i == this.historyList.size() - 1 && npc.posX == this.currentScript.steps[this.currentScript.index].target && npc.posY == this.currentScript.steps[this.currentScript.index].targetY) {
                                npc.sprite.setFrame(0);
                                this.currentScript.index++;
                                this.removeItem(this.state, (byte) 1);
                            }
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.index].mode != 2) {
                    if (this.currentScript.steps[this.currentScript.index].mode == 3) {
                        if (this.historyList.size() > 0) {
                            Boss boss = (Boss) this.historyList.elementAt(0);
                            if (boss.facing == Constants.LEFT) {
                                boss.posX -= Constants.STEP;
                                if (boss.posX < this.currentScript.steps[this.currentScript.index].target) {
                                    boss.posX = (short) this.currentScript.steps[this.currentScript.index].target;
                                }

                                // For a boss or enemy, only x is walked. Arrival sets the damage
                                // or transition flag to 1 and the state to 0 before the script
                                // continues.
                                if (boss.posX <= this.currentScript.steps[this.currentScript.index].target) {
                                    boss.damageBase = 1;
                                    boss.setState((byte) 0);
                                    this.currentScript.index++;
                                    this.removeItem(this.state, (byte) 1);
                                }
                            } else if (boss.facing == Constants.RIGHT) {
                                boss.posX += Constants.STEP;
                                if (boss.posX > this.currentScript.steps[this.currentScript.index].target) {
                                    boss.posX = (short) this.currentScript.steps[this.currentScript.index].target;
                                }

                                if (boss.posX >= this.currentScript.steps[this.currentScript.index].target) {
                                    boss.damageBase = 1;
                                    boss.setState((byte) 0);
                                    this.currentScript.index++;
                                    this.removeItem(this.state, (byte) 1);
                                }
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.index].mode == 4 && this.historyList.size() > 0) {
                        Enemy enemy = (Enemy) this.historyList.elementAt(0);
                        if (enemy.facing == Constants.LEFT) {
                            enemy.posX -= Constants.STEP;
                            if (enemy.posX < this.currentScript.steps[this.currentScript.index].target) {
                                enemy.posX = (short) this.currentScript.steps[this.currentScript.index].target;
                            }

                            if (enemy.posX <= this.currentScript.steps[this.currentScript.index].target) {
                                enemy.transitionFlag = 1;
                                enemy.setState((byte) 0);
                                this.currentScript.index++;
                                this.removeItem(this.state, (byte) 1);
                            }
                        } else if (enemy.facing == Constants.RIGHT) {
                            enemy.posX += Constants.STEP;
                            if (enemy.posX > this.currentScript.steps[this.currentScript.index].target) {
                                enemy.posX = (short) this.currentScript.steps[this.currentScript.index].target;
                            }

                            if (enemy.posX >= this.currentScript.steps[this.currentScript.index].target) {
                                enemy.transitionFlag = 1;
                                enemy.setState((byte) 0);
                                this.currentScript.index++;
                                this.removeItem(this.state, (byte) 1);
                            }
                        }
                    }
                }

                this.game2.updateWorld();
                return;
            case 7:
                this.game2.updateWorld();
                if (Scene.tickCount == -99) {
                    this.currentScript.index++;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                return;
            case 8:
                if (this.currentScript.steps[this.currentScript.index].target >= 0) {
                    if (this.game2.cameraX < this.currentScript.steps[this.currentScript.index].target) {
                        // The camera moves 2 × SPEED per tick on each axis and is clamped so it
                        // never passes the target. An axis whose target is negative is left where
                        // it is.
                        this.game2.cameraX += Constants.SPEED << 1;
                        if (this.game2.cameraX > this.currentScript.steps[this.currentScript.index].target) {
                            this.game2.cameraX = this.currentScript.steps[this.currentScript.index].target;
                        }
                    } else {
                        this.game2.cameraX -= Constants.SPEED << 1;
                        if (this.game2.cameraX < this.currentScript.steps[this.currentScript.index].target) {
                            this.game2.cameraX = this.currentScript.steps[this.currentScript.index].target;
                        }
                    }
                }

                if (this.currentScript.steps[this.currentScript.index].targetY >= 0) {
                    if (this.game2.cameraY < this.currentScript.steps[this.currentScript.index].targetY) {
                        this.game2.cameraY += Constants.SPEED << 1;
                        if (this.game2.cameraY > this.currentScript.steps[this.currentScript.index].targetY) {
                            this.game2.cameraY = this.currentScript.steps[this.currentScript.index].targetY;
                        }
                    } else {
                        this.game2.cameraY -= Constants.SPEED << 1;
                        if (this.game2.cameraY < this.currentScript.steps[this.currentScript.index].targetY) {
                            this.game2.cameraY = this.currentScript.steps[this.currentScript.index].targetY;
                        }
                    }
                }

                this.game2.render(this.game2.backGraphics);
                // When both targets are non-negative, the step needs both axes to match. Otherwise
                // the step continues as soon as either axis matches.
                if (this.currentScript.steps[this.currentScript.index].targetY >= 0 && this.currentScript.steps[this.currentScript.index].target >= 0) {
                    if (this.game2.cameraX == this.currentScript.steps[this.currentScript.index].target && this.game2.cameraY == this.currentScript.steps[this.currentScript.index].targetY) {
                        this.currentScript.index++;
                        this.removeItem(this.state, (byte) 1);
                        return;
                    }
                    return;
                }

                if (this.game2.cameraX != this.currentScript.steps[this.currentScript.index].target && this.game2.cameraY != this.currentScript.steps[this.currentScript.index].targetY) {
                    return;
                }

                this.currentScript.index++;
                this.removeItem(this.state, (byte) 1);
                return;
            case 9:
                if (this.currentScript.steps[this.currentScript.index].mode == 0) {
                    // The animation is advanced here only while the actor's box of 200 by 200,
                    // raised above its feet, does not overlap the 240 by 320 view.
                    if (!GameWorld.rectsOverlap(this.game2.player.getX() - 100, this.game2.player.getY() - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                        this.game2.player.animator.advance();
                    }

                    if (this.game2.player.animator.isFinished()) {
                        this.currentScript.index++;
                        this.removeItem(this.state, (byte) 1);
                    }
                } else if (this.currentScript.steps[this.currentScript.index].mode == 1) {
                    if (this.historyList.size() > 0) {
                        Hazard npc = (Hazard) this.historyList.elementAt(0);
                        if (!GameWorld.rectsOverlap(npc.posX - 100, npc.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                            npc.sprite.advance();
                        }

                        if (npc.sprite.isFinished()) {
                            npc.sprite.setFrame(0);
                            this.currentScript.index++;
                            this.removeItem(this.state, (byte) 1);
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.index].mode != 2) {
                    if (this.currentScript.steps[this.currentScript.index].mode == 3) {
                        if (this.historyList.size() > 0) {
                            Actor actor = (Boss) this.historyList.elementAt(0);
                            if (!GameWorld.rectsOverlap(actor.posX - 100, actor.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                                actor.animator.advance();
                            }

                            if (actor.animator.isFinished()) {
                                this.currentScript.index++;
                                this.removeItem(this.state, (byte) 1);
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.index].mode == 4) {
                        if (this.historyList.size() > 0) {
                            Actor actor = (Enemy) this.historyList.elementAt(0);
                            if (!GameWorld.rectsOverlap(actor.posX - 100, actor.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                                actor.animator.advance();
                            }

                            if (actor.animator.isFinished()) {
                                this.currentScript.index++;
                                this.removeItem(this.state, (byte) 1);
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.index].mode == 5 && this.historyList.size() > 0) {
                        Barrier barrier = (Barrier) this.historyList.elementAt(0);
                        if (!GameWorld.rectsOverlap(barrier.posX - 100, barrier.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                            barrier.sprite.advance();
                        }

                        if (barrier.sprite.isFinished()) {
                            this.currentScript.index++;
                            this.removeItem(this.state, (byte) 1);
                        }
                    }
                }

                this.game2.render(this.game2.backGraphics);
                return;
            case 10: {
                if (this.currentScript.steps[this.currentScript.index].mode == 0) {
                    if (this.currentScript.steps[this.currentScript.index].target == 0 && this.currentScript.steps[this.currentScript.index].index >= 0) {
                        if (!GameWorld.rectsOverlap(this.game2.player.getX() - 100, this.game2.player.getY() - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                            this.game2.player.animator.advance();
                        }

                        if (this.game2.player.visible) {
                            System.out.println(">>>" + this.game2.player.animator.getName());
                            // The step waits for the animation and also for any effect that step
                            // type 25 added. When the player is hidden, the step finishes at once.
                            if (this.game2.player.animator.isDone()) {
                                this.game2.dispatchAction((byte) 0, this.game2.player);
                                if (this.effects.size() == 0) {
                                    this.currentScript.index++;
                                    this.removeItem(this.state, (byte) 1);
                                }
                            }
                        } else {
                            this.currentScript.index++;
                            this.removeItem(this.state, (byte) 1);
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.index].mode == 1) {
                    if (this.historyList.size() > 0) {
                        for (int i = 0; i < this.historyList.size(); ++i) {
                            Hazard npc = (Hazard) this.historyList.elementAt(0);
                            if (npc.active) {
                                if (this.currentScript.steps[this.currentScript.index].index >= 0) {
                                    if (!GameWorld.rectsOverlap(npc.posX - 100, npc.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                                        npc.sprite.advance();
                                    }
                                }
                            } else {
                                npc.sprite.advance();
                            }

                            if (npc.sprite.isDone()) {
                                npc.sprite.setFrame(0);
                                if (this.effects.size() == 0) {
                                    this.currentScript.index++;
                                    this.removeItem(this.state, (byte) 1);
                                }
                            }
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.index].mode != 2) {
                    if (this.currentScript.steps[this.currentScript.index].mode == 3) {
                        if (this.historyList.size() > 0) {
                            Boss boss = (Boss) this.historyList.elementAt(0);
                            if (boss.onScreen) {
                                if (this.currentScript.steps[this.currentScript.index].index >= 0) {
                                    if (!GameWorld.rectsOverlap(boss.posX - 100, boss.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                                        boss.animator.advance();
                                    }

                                    if (boss.animator.isDone()) {
                                        boss.damageBase = 1;
                                        boss.setState((byte) 0);
                                        if (this.effects.size() == 0) {
                                            this.currentScript.index++;
                                            this.removeItem(this.state, (byte) 1);
                                        }
                                    }
                                }
                            } else {
                                this.currentScript.index++;
                                this.removeItem(this.state, (byte) 1);
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.index].mode == 4) {
                        this.historyList.removeAllElements();
                        this.historyList.addElement(Scene.findBuilding((byte) this.currentScript.steps[this.currentScript.index].target));
                        if (this.historyList.size() > 0) {
                            Enemy enemy = (Enemy) this.historyList.elementAt(0);
                            if (this.currentScript.steps[this.currentScript.index].index >= 0) {
                                if (!GameWorld.rectsOverlap(enemy.posX - 100, enemy.posY - 200, 200, 200, this.game2.cameraX, this.game2.cameraY, 240, 320)) {
                                    enemy.animator.advance();
                                }

                                if (enemy.animator.isDone()) {
                                    enemy.transitionFlag = 1;
                                    enemy.setState((byte) 0);
                                    if (this.effects.size() == 0) {
                                        this.currentScript.index++;
                                        this.removeItem(this.state, (byte) 1);
                                    }
                                }
                            }
                        }
                    }
                }

                Sprite effect;
                // The effect finishing also ends the step, clearing the effect list.
                if (this.currentScript.steps[this.currentScript.index].count >= 0 && this.effects.size() > 0 && (effect = (Sprite) this.effects.elementAt(0)).isDone()) {
                    this.effects.removeAllElements();
                    this.currentScript.index++;
                    this.removeItem(this.state, (byte) 1);
                }

                this.game2.render(this.game2.backGraphics);
                return;
            }
            case 11:
                if (this.currentScript.steps[this.currentScript.index].mode == 0) {
                    // Each mode sets a different phase. Modes 1 and 2 wait for counter2 to reach
                    // 10, and mode 3 waits for it to fall to 0.
                    ++this.currentScript.index;
                    this.phase = 1;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.index].mode == 1) {
                    if (this.counter2 < 10) {
                        ++this.counter2;
                        return;
                    }
                    ++this.currentScript.index;
                    this.phase = 2;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.index].mode == 2) {
                    if (this.counter2 < 10) {
                        ++this.counter2;
                        return;
                    }
                    ++this.currentScript.index;
                    this.phase = 3;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.index].mode == 3) {
                    if (this.counter2 > 0) {
                        --this.counter2;
                        return;
                    }
                    ++this.currentScript.index;
                    this.phase = 4;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                return;
            case 12:
                if (this.currentScript.steps[this.currentScript.index].mode == 0) {
                    ++this.currentScript.index;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.index].mode == 1) {
                    if (this.counter2 > 0) {
                        --this.counter2;
                        return;
                    }
                    ++this.currentScript.index;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.index].mode == 2) {
                    if (this.counter2 > 0) {
                        --this.counter2;
                        return;
                    }
                    ++this.currentScript.index;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.index].mode == 3) {
                    if (this.counter2 < 17) {
                        ++this.counter2;
                        return;
                    }
                    ++this.currentScript.index;
                    this.removeItem(this.state, (byte) 1);
                    return;
                }
                return;
            case 13:
                this.game2.updateWorld();
                // This counts down the shake length set by step type 0. Once the countdown ends,
                // every shake field is cleared.
                if (this.game2.tick > 0) {
                    --this.game2.tick;
                    return;
                }
                this.game2.shakeTimer = 0;
                this.game2.shakeOffset = 0;
                this.game2.shakeCount = 0;
                ++this.currentScript.index;
                this.removeItem(this.state, (byte) 1);
                return;
            case 19:
                return;
            case 20:
                // bannerX counts back down to 0, and then the screen returns to state 0.
                if (this.bannerX > 0) {
                    --this.bannerX;
                    return;
                }
                this.removeItem(this.state, (byte) 0);
                return;
            case 21:
            case 22:
            case 23:
            case 24:
                if (this.game2 != null) {
                    this.game2.render(this.game2.backGraphics);
                    return;
                }
                return;
            case 25:
            case 26:
            case 30:
                if (this.sceneCount > 0) {
                    --this.sceneCount;
                }
                ++this.scrollOffset;
                if (this.frameTimer < 3) {
                    ++this.frameTimer;
                    return;
                }
                this.frameTimer = 0;
                return;
            case 29:
                ++this.scrollOffset;
                if (this.frameTimer < 3) {
                    ++this.frameTimer;
                    return;
                }
                this.frameTimer = 0;
                return;
            case 31:
                ++this.scrollOffset;
                return;
            case 32:
                if (this.sceneCount > 0) {
                    --this.sceneCount;
                    return;
                }
                return;
            case 33:
                ++this.scrollOffset;
                if (this.frameTimer < 3) {
                    ++this.frameTimer;
                    return;
                }
                this.frameTimer = 0;
                return;
            case 37:
                if (this.sceneCount > 0) {
                    --this.sceneCount;
                    // Reaching 2 leaves the switch, and removeItem(state, 0) then returns the
                    // screen to state 0.
                    if (this.sceneCount == 2) {
                        break;
                    }
                }
                return;
            case 40:
                if (this.sceneCount < 100) {
                    ++this.sceneCount;
                    return;
                }
                this.sceneCount = 0;
                return;
            case 41:
                if (this.bannerOffset > 0) {
                    --this.bannerOffset;
                } else {
                    this.currentScript.index++;
                    this.removeItem(this.state, (byte) 1);
                }
                this.game2.render(this.game2.backGraphics);
                return;
            case 42:
                for (int i = 0; i < 4; ++i) {
                    if (this.itemPools[i].size() > 0) {
                        for (int j = 0; j < this.itemPools[i].size(); ++j) {
                            if (i == 0) {
                                int[] params = (int[]) this.moveParams[i].elementAt(j);
                                Hero hero = (Hero) this.itemPools[i].elementAt(j);
                                // The primary axis is walked first. The second axis moves only
                                // after the first one matches its target.
                                if (params[2] == 0) {
                                    if (hero.posX < params[0]) {
                                        hero.posX += params[3];
                                        if (hero.posX > params[0]) {
                                            hero.setAction((byte) 0);
                                            hero.posX = params[0];
                                        }
                                    } else if (hero.posX >= params[0]) {
                                        hero.posX -= params[3];
                                        if (hero.posX < params[0]) {
                                            hero.setAction((byte) 0);
                                            hero.posX = params[0];
                                        }
                                    }

                                    if (hero.posX == params[0]) {
                                        if (hero.posY > params[1]) {
                                            hero.posY -= params[3];
                                            if (hero.posY < params[1]) {
                                                hero.setAction((byte) 0);
                                                hero.posY = params[1];
                                            }
                                        } else if (hero.posY < params[1]) {
                                            hero.posY += params[3];
                                            if (hero.posY > params[1]) {
                                                hero.setAction((byte) 0);
                                                hero.posY = params[1];
                                            }
                                        }
                                    }
                                } else if (params[2] == 1) {
                                    if (hero.posY > params[1]) {
                                        hero.posY -= params[3];
                                        if (hero.posY < params[1]) {
                                            hero.setAction((byte) 0);
                                            hero.posY = params[1];
                                        }
                                    } else if (hero.posY < params[1]) {
                                        hero.posY += params[3];
                                        if (hero.posY > params[1]) {
                                            hero.setAction((byte) 0);
                                            hero.posY = params[1];
                                        }
                                    }

                                    if (hero.posY == params[1]) {
                                        if (hero.posX < params[0]) {
                                            hero.posX += params[3];
                                            if (hero.posX > params[0]) {
                                                hero.setAction((byte) 0);
                                                hero.posX = params[0];
                                            }
                                        } else if (hero.posX >= params[0]) {
                                            hero.posX -= params[3];
                                            if (hero.posX < params[0]) {
                                                hero.setAction((byte) 0);
                                                hero.posX = params[0];
                                            }
                                        }
                                    }
                                }

                                // With step mode 1 and index 0, the camera follows the player
                                // while it moves.
                                if (this.currentScript.steps[this.currentScript.index].mode == 1 && this.currentScript.steps[this.currentScript.index].index == 0) {
                                    int[] camera = this.game2.getClampedCamera(hero.posX, hero.posY);
                                    this.game2.cameraX = camera[0];
                                    this.game2.cameraY = camera[1];
                                }

                                // An arrived mover is removed from both parallel lists, and j is
                                // stepped back so the next entry is not skipped.
                                if (hero.posX == params[0] && hero.posY == params[1]) {
                                    hero.setAction((byte) 0);
                                    this.moveParams[i].removeElementAt(j);
                                    this.itemPools[i].removeElementAt(j);
                                    j--;
                                }
                            } else if (i == 1) {
                                int[] params = (int[]) this.moveParams[i].elementAt(j);
                                Hazard npc = (Hazard) this.itemPools[i].elementAt(j);
                                if (params[2] == 0) {
                                    if (npc.facing == Constants.LEFT) {
                                        npc.posX -= params[3];
                                        if (npc.posX < params[0]) {
                                            npc.posX = (short) params[0];
                                        }
                                    } else if (npc.facing == Constants.RIGHT) {
                                        npc.posX += params[3];
                                        if (npc.posX > params[0]) {
                                            npc.posX = (short) params[0];
                                        }
                                    }

                                    if (npc.posX == params[0]) {
                                        if (npc.posY > params[1]) {
                                            npc.posY -= params[3];
                                            if (npc.posY < params[1]) {
                                                npc.posY = (short) params[1];
                                            }
                                        } else if (npc.posY < params[1]) {
                                            npc.posY += params[3];
                                            if (npc.posY > params[1]) {
                                                npc.posY = (short) params[1];
                                            }
                                        }
                                    }
                                } else if (params[2] == 1) {
                                    if (npc.posY > params[1]) {
                                        npc.posY -= params[3];
                                        if (npc.posY < params[1]) {
                                            npc.posY = (short) params[1];
                                        }
                                    } else if (npc.posY < params[1]) {
                                        npc.posY += params[3];
                                        if (npc.posY > params[1]) {
                                            npc.posY = (short) params[1];
                                        }
                                    }

                                    if (npc.posY == params[1]) {
                                        if (npc.facing == Constants.LEFT) {
                                            npc.posX -= params[3];
                                            if (npc.posX < params[0]) {
                                                npc.posX = (short) params[0];
                                            }
                                        } else if (npc.facing == Constants.RIGHT) {
                                            npc.posX += params[3];
                                            if (npc.posX > params[0]) {
                                                npc.posX = (short) params[0];
                                            }
                                        }
                                    }
                                }

                                // With step mode 1 and index 1, the camera follows only the NPC
                                // whose typeId equals count.
                                if (this.currentScript.steps[this.currentScript.index].mode == 1 && this.currentScript.steps[this.currentScript.index].index == 1
                                        && npc.typeId == this.currentScript.steps[this.currentScript.index].count) {
                                    int[] camera = this.game2.getClampedCamera(npc.posX, npc.posY);
                                    this.game2.cameraX = camera[0];
                                    this.game2.cameraY = camera[1];
                                }

                                if (npc.posX == params[0] && npc.posY == params[1]) {
                                    npc.sprite.setFrame(0);
                                    this.itemPools[i].removeElementAt(j);
                                    this.moveParams[i].removeElementAt(j);
                                    j--;
                                }
                            }
                        }
                    }
                }

                // all movers have arrived: clear the pools and continue the script
                if (this.itemPools[0].size() == 0 && this.itemPools[1].size() == 0 && this.itemPools[2].size() == 0 && this.itemPools[3].size() == 0) {
                    this.itemPools[0].removeAllElements();
                    this.itemPools[1].removeAllElements();
                    this.itemPools[2].removeAllElements();
                    this.itemPools[3].removeAllElements();
                    this.moveParams[0].removeAllElements();
                    this.moveParams[1].removeAllElements();
                    this.moveParams[2].removeAllElements();
                    this.moveParams[3].removeAllElements();
                    this.currentScript.index++;
                    this.removeItem(this.state, (byte) 1);
                }

                this.game2.render(this.game2.backGraphics);
                return;
            case 98:
                ++this.scrollOffset;
                return;
            case 99:
                this.game2.updateWorld();
                if (this.counter2 > 0) {
                    --this.counter2;
                    return;
                }
                game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
                return;
            case 100:
                game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
                Scene.dialog.index = 0;
                return;
            case 101:
                // This renders 17 ticks of the world, or none if there is no world, then returns
                // to state 0.
                if (this.counter2 < 17) {
                    ++this.counter2;
                    if (this.game2 != null) {
                        this.game2.render(this.game2.backGraphics);
                        return;
                    }
                    return;
                }
                this.removeItem(this.state, (byte) 0);
                return;
            case 102:
                if (this.counter2 < 12) {
                    ++this.counter2;
                    return;
                }
                game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
                return;
            case 103:
                if (this.counter2 < 12) {
                    ++this.counter2;
                    // At tick 10 the state is reset and audio is restarted. The switch comes once
                    // the tick reaches 12.
                    if (this.counter2 == 10) {
                        this.resetState();
                        Audio.play();
                        return;
                    }
                    return;
                }
                // phase and counter2 are reset before the switch, so the next screen starts with
                // no fade in progress.
                game.menuScreen.phase = 0;
                game.menuScreen.counter2 = 0;
                game.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
                return;
            case 104:
                if (this.counter2 < 12) {
                    ++this.counter2;
                    if (this.game2 != null) {
                        this.game2.render(this.game2.backGraphics);
                        return;
                    }
                    return;
                }
                break;
            default:
                return;
        }
        this.removeItem(this.state, (byte) 0);
    }

    /**
     * This drops the shared scene and image caches and this screen's sprites, and sets the state
     * back to 0 so polling starts over when the screen resumes.
     */
    public final void onPause() {
        this.state = 0;
        for (int i = 0; i < game.sceneCache.length; ++i) {
            game.sceneCache[i] = null;
        }

        for (int i = 0; i < game.imageCache.length; ++i) {
            game.imageCache[i] = null;
        }

        this.dragSprite = null;
        this.mainMenu = null;
        this.bossSprite = null;
        this.game2.player.skillType = -1;
        this.game2.focusedPickup = null;
        this.game2.focusedHazard = null;
        this.game2.focusedMover = null;
    }

    public final void onHide() {
        // A tap is handled only inside the 240 by 320 screen. It is turned into a soft-key code
        // and sent through update().
        if (this.viewWidth >= 0 && this.viewHeight >= 0) {
            if (this.viewWidth <= 240 && this.viewHeight <= 320) {
                switch (this.state) {
                    case 0:
                        if (game.softKeys[0].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -6;
                            this.update();
                            break;
                        }
                        if (game.softKeys[1].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -7;
                            this.update();
                        }
                        break;
                    case 5:
                        if (game.softKeys[0].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = 53;
                            this.update();
                        }
                        break;
                    case 27:
                        if (game.softKeys[0].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -7;
                            this.update();
                        }
                        break;
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 38:
                    case 98:
                        if (game.softKeys[0].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -6;
                            this.update();
                            break;
                        }
                        if (game.softKeys[1].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -7;
                            this.update();
                        }
                        break;
                    case 40:
                        if (game.softKeys[0].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -7;
                            this.update();
                        }
                        break;
                    case 44:
                        if (game.softKeys[0].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -6;
                            this.update();
                            break;
                        }
                        if (game.softKeys[1].containsPoint(this.viewWidth, this.viewHeight)) {
                            this.keyCode = -7;
                            this.update();
                        }
                        break;
                    default:
                        break;
                }

                // The tap point is reset to -1,-1 so the same tap is not handled again on the next
                // call.
                this.viewWidth = -1;
                this.viewHeight = -1;
                return;
            }
            return;
        }
    }

    public final void onShow() {
        // Key code 53 is the character code of '5'. It is recorded as the released key before the
        // screen resumes.
        this.releasedKey = 53;
        this.onResume();
    }
}
