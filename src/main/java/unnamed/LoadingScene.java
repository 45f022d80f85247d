package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loading screen that spreads map setup over frames: each onExit call advances timer by one
 * and runs the step tied to that count, then hands control to the target scene once the count
 * reaches 50.
 */
public final class LoadingScene extends Scene {
    private Image loadImageAlt;
    private Sprite progressBar;
    private Image loadImage;
    private byte mode;
    private int randomIndex;

    public final void switchScreen(Scene previousScene, byte mode, byte transitionType) {
        super.textPages = null;
        System.out.println("切换屏幕!~");
        game.musicPlayer.stop();
        this.mode = mode;
        game.currentScene = game.loadingScene;
        super.timer = 0;
        game.currentScene.enter((byte) -1, transitionType);
        if (previousScene != null) {
            previousScene.onLeave();
        }
    }

    public final void handlePointerPress() {}

    public final void handlePointerRelease() {}

    public final void initState(byte newState) {
    }

    public final void handleKeyPress() {}

    public final void prepareState(byte newState) {
        this.randomIndex = RandomUtil.nextInt(6);
        allocateTextPages(1);
        super.textPages[0] = TextMeasurer.getInstance().wrap(Scene.tips[44 + this.randomIndex], 240);
        super.timer = 0;
        if (this.progressBar == null) {
            this.progressBar = loadSprite("/load", 0);
        }
    }

    public final void draw() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.progressBar.setPosition(120, 235);
        int progressFrame = super.timer / 7;
        if (progressFrame >= 7) {
            progressFrame = 6;
        }
        this.progressBar.setFrame(progressFrame);
        this.progressBar.paint(graphics);
        graphics.setClip(0, 0, 240, 320);
        if (super.textPages != null) {
            for (int i = 0; i < super.textPages[0].length; i++) {
                TextMeasurer.getInstance().drawText(graphics, super.textPages[0][i], 120, 20 + i * Constants.lineHeight, 16645881, 10119237, 17, 1);
            }
        }
        drawNumberText(graphics, super.timer << 1, 120, 270, 16777215, 3);
        TextMeasurer.getInstance().drawText(graphics, new int[]{70}, 135, 270, 16777215, 0, 3, 0);
    }

    public final void loadStateAssets(byte newState) {
        if (this.loadImage == null) {
            this.loadImage = loadImage(0, "load");
        }
        if (this.loadImageAlt == null) {
            this.loadImageAlt = loadImage(1, "load");
        }
        super.state = newState;
    }

    /**
     * Runs one loading step per call. timer climbs from 0 to 50, so a full load takes 51
     * calls: fifty steps and one final call that switches scenes. Steps are keyed to exact counts,
     * so a count that skips a value would skip that step.
     */
    public final void tick() {
        // Below 50 the count is advanced before the switch, so the first step seen is case 1 and
        // the last is case 50; counts with no case do nothing but the trailing System.gc().
        if (super.timer < 50) {
            super.timer++;
            // Mode 2 only needs a short setup; mode 3 rebuilds the whole world from the map's
            // spawn list.
            if (this.mode == 2) {
                switch (super.timer) {
                    case 1: {
                        game.mainScene.onLeave();
                        break;
                    }
                    case 30: {
                        game.menuScreen.resetState();
                        break;
                    }
                    case 40: {
                        bonusTotal = 1;
                        break;
                    }
                    case 45: {
                        game.musicId = 1;
                        if (game.musicEnabled) {
                            game.playMusic(-1);
                        }
                        game.mainScene.cursor = 0;
                        break;
                    }
                    default:
                        break;
                }
            } else if (this.mode == 3) {
                // The order of these cases matters: the map must be loaded at 3 before any builder
                // reads world.objectDefs, and the entity lists built at 30 to 38 must exist before
                // finishLoading runs at 42.
                switch (super.timer) {
                    case 1: {
                        // Clear everything left from the previous map before the new one loads, so
                        // no bullet, effect, drop, message or buff carries over.
                        game.menuScreen.world.enemyShots.removeAllElements();
                        game.menuScreen.world.enemySkillShots.removeAllElements();
                        game.menuScreen.world.heroShots.removeAllElements();
                        game.menuScreen.world.expiredHits.removeAllElements();
                        game.menuScreen.messages.removeAllElements();
                        game.menuScreen.messageTimer = 0;
                        game.menuScreen.world.player.damageNumbers.removeAllElements();
                        break;
                    }
                    case 3: {
                        game.menuScreen.world.player.visible = true;
                        // The player is marked alive before the map loads, so a player who died on
                        // the last map enters the new one alive.
                        game.menuScreen.world.loadMap(mapId);
                        break;
                    }
                    case 4: {
                        game.menuScreen.world.lastRegenTime = 0L;
                        break;
                    }
                    case 5: {
                        // facing and level are used here as sprite indices into "/other"; a
                        // negative value means that layer has no sprite and stays null.
                        byte bgSpritePart1 = backgroundSpriteId;
                        byte bgSpritePart2 = foregroundSpriteId;
                        byte bgIndex1 = bgSpritePart1;
                        byte bgIndex2 = bgSpritePart2;
                        GameWorld.background = null;
                        GameWorld.foreground = null;
                        if (bgIndex1 >= 0) {
                            GameWorld.background = loadSprite("/other", bgIndex1);
                        }
                        if (bgIndex2 >= 0) {
                            GameWorld.foreground = loadSprite("/other", bgIndex2);
                        }
                        break;
                    }
                    case 29: {
                        // Direction 1 places the player at the left entrance, 2 at the right; any
                        // other value keeps the current position.
                        if (entrySide == 1) {
                            game.menuScreen.world.player.setFacing(Constants.FACE_LEFT);
                        } else if (entrySide == 2) {
                            game.menuScreen.world.player.setFacing(Constants.FACE_RIGHT);
                        }
                        game.menuScreen.world.dispatchAction((byte) 0, game.menuScreen.world.player);
                        game.menuScreen.world.centerCameraOn(Scene.entryX, Scene.entryY);
                        break;
                    }
                    case 30: {
                        Enemy enemy = null;
                        Enemy enemyData2;
                        boolean cleared = false;
                        // A map counts as cleared when any entry in clearedMaps has this mapId in
                        // slot 0; in that case every enemy built below starts awake.
                        if (Scene.clearedMaps.size() > 0) {
                            for (int i = 0; i < Scene.clearedMaps.size(); i++) {
                                int[] mapXYInfo;
                                if ((mapXYInfo = (int[]) Scene.clearedMaps.elementAt(i))[0] == mapId) {
                                    cleared = true;
                                    break;
                                }
                            }
                        }
                        Scene.mapCleared = cleared;
                        game.menuScreen.world.enemies.removeAllElements();
                        // Only spawns of type 2 become enemies. An existing enemy that matches
                        // lends its sprites, so each sprite is loaded once per group.
                        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
                            if (game.menuScreen.world.objectDefs[i].type == 2) {
                                enemy = findSkillMatch(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level);
                                if (enemy != null) {
                                    enemyData2 = new Enemy(enemy.sprite, enemy.attackAnim, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                } else {
                                    enemyData2 = new Enemy(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                }
                                // Skill data is loaded only for kinds 2 to 7; other kinds keep
                                // whatever skills the constructor gives them.
                                if (enemyData2.behavior == 2 || enemyData2.behavior == 3 || enemyData2.behavior == 4 || enemyData2.behavior == 5 || enemyData2.behavior == 6 || enemyData2.behavior == 7) {
                                    this.loadSkillData(enemyData2);
                                }
                                game.menuScreen.world.enemies.addElement(enemyData2);
                            }
                        }
                        if (cleared && Scene.game.menuScreen.world.enemies.size() > 0) {
                            for (int i = 0; i < Scene.game.menuScreen.world.enemies.size(); i++) {
                                enemyData2 = (Enemy) Scene.game.menuScreen.world.enemies.elementAt(i);
                                enemyData2.dead = true;
                                enemyData2.deathTime = System.currentTimeMillis();
                            }
                        }
                        break;
                    }
                    case 31: {
                        Boss boss = null;
                        game.menuScreen.world.bosses.removeAllElements();
                        // Only spawns of type 3 become bosses; saved door states then restore
                        // drawn and defeated for this map and monster id.
                        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
                            if (game.menuScreen.world.objectDefs[i].type == 3) {
                                boss = findMatchingBoss(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level);
                                if (boss != null) {
                                    boss = new Boss(boss.sprite, boss.attackAnim, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                } else {
                                    boss = new Boss(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                }
                                Boss boss2 = boss;
                                for (int j = 0; j < Scene.bossStates.size(); j++) {
                                    int[] doorStates;
                                    // Entry layout is {mapId, monsterId, drawn, defeated}. The id
                                    // is cut to a byte before comparing, so only ids in the byte
                                    // range can match. A later entry overwrites an earlier one.
                                    if ((doorStates = (int[]) Scene.bossStates.elementAt(j))[0] == Scene.mapId && (byte) doorStates[1] == boss2.monsterId) {
                                        if (doorStates[2] == 0) {
                                            boss2.drawn = false;
                                        } else {
                                            boss2.drawn = true;
                                        }
                                        if (doorStates[3] == 0) {
                                            boss2.defeated = false;
                                        } else {
                                            boss2.defeated = true;
                                        }
                                    }
                                }
                                this.loadSkillLayout(boss);
                                game.menuScreen.world.bosses.addElement(boss);
                            }
                        }
                        break;
                    }
                    case 32: {
                        this.buildTypePortalObjects();
                        break;
                    }
                    case 33: {
                        this.buildTypeSevenObjects();
                        break;
                    }
                    case 34: {
                        this.buildTypeEightObjects();
                        break;
                    }
                    case 35: {
                        this.buildRangeObjects();
                        break;
                    }
                    case 36: {
                        this.buildTypeZeroObjects();
                        break;
                    }
                    case 37: {
                        this.buildTypeOneObjects();
                        break;
                    }
                    case 38: {
                        this.buildTypeFourObjects();
                        break;
                    }
                    case 39: {
                        // Old building images are released before buildImageTable replaces the
                        // array at 40, so both sets are not held in memory together.
                        if (game.menuScreen.world.tileImages != null) {
                            for (int i = 0; i < game.menuScreen.world.tileImages.length; i++) {
                                game.menuScreen.world.tileImages[i] = null;
                            }
                        }
                        break;
                    }
                    case 40: {
                        this.buildImageTable();
                        break;
                    }
                    // finishLoading must come after every entity list above has been rebuilt.
                    case 42: {
                        game.menuScreen.world.buildAnimatedTiles();
                        break;
                    }
                    case 45: {
                        // A nextMusicId of 0 keeps the current track; the track is restarted only
                        // if music has already been started.
                        if (Scene.nextMusicId != 0) {
                            game.musicId = Scene.nextMusicId;
                        }
                        if (game.musicEnabled) {
                            game.playMusic(-1);
                        }
                        break;
                    }
                    case 46: {
                        System.gc();
                        break;
                    }
                    case 47: {
                        // 13 and 29 to 32 are left out of the menu sprite list.
                        imageIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 33};
                        loadImages(game.menuImages, imageIds, "menu");
                        break;
                    }
                    case 49: {
                        System.gc();
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // Count 50 reached: switch to the scene for this mode and start it with the stored
            // state. A mode other than 2 or 3 keeps currentScene on loadingScene.
            if (this.mode == 2) {
                game.currentScene = game.mainScene;
            } else if (this.mode == 3) {
                game.currentScene = game.menuScreen;
            }
            System.out.println("所有载入完成！~");
            game.currentScene.enter((byte) -1, state);
            onLeave();
        }
        System.gc();
    }

    /**
     * Builds pickups from spawns of type 7. A pickup whose entry in collectedItems is 1 is still
     * added, but as collected and hidden, so it does not come back on a return visit.
     */
    private void buildTypeSevenObjects() {
        Pickup pickup = null;
        game.menuScreen.world.chests.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 7) {
                short itemId = game.menuScreen.world.objectDefs[i].id;
                pickup = null;
                if (game.menuScreen.world.chests.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.chests.size(); j++) {
                        Pickup candidate = (Pickup) game.menuScreen.world.chests.elementAt(j);
                        if (candidate.pickupIndex == itemId) {
                            pickup = candidate;
                            break;
                        }
                    }
                }
                Pickup pickup2;
                if (pickup != null) {
                    pickup2 = new Pickup(pickup.sprite, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                } else {
                    pickup2 = new Pickup(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                }
                if (Scene.chestOpened[pickup2.pickupIndex] == 1) {
                    pickup2.opened = true;
                    pickup2.solid = false;
                }
                game.menuScreen.world.chests.addElement(pickup2);
            }
        }
    }

    /**
     * Spawns of type 8 and 29 both become barriers; the spawn type is passed on so the Barrier can
     * tell them apart.
     */
    private void buildTypeEightObjects() {
        Barrier barrier = null;
        game.menuScreen.world.barriers.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 8 || game.menuScreen.world.objectDefs[i].type == 29) {
                short entityId = game.menuScreen.world.objectDefs[i].id;
                barrier = null;
                if (game.menuScreen.world.barriers.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.barriers.size(); j++) {
                        Barrier candidate = (Barrier) game.menuScreen.world.barriers.elementAt(j);
                        if (candidate.typeId == entityId) {
                            barrier = candidate;
                            break;
                        }
                    }
                }
                Barrier barrier2;
                if (barrier != null) {
                    barrier2 = new Barrier(barrier.sprite, game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                } else {
                    barrier2 = new Barrier(game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                }
                Barrier barrier3 = barrier2;
                for (int j = 0; j < Scene.barrierStates.size(); j++) {
                    int[] barrierData;
                    // Entry layout is {mapId, instanceId, action}; the saved action restores how
                    // the barrier animation looked.
                    if ((barrierData = (int[]) Scene.barrierStates.elementAt(j))[0] == Scene.mapId && (byte) barrierData[1] == barrier3.instanceId) {
                        barrier3.sprite.setSequence(barrierData[2]);
                    }
                }
                game.menuScreen.world.barriers.addElement(barrier2);
            }
        }
    }

    /**
     * Reads the whole skilllep.bin file on every call. Its records are: a byte kind, an int id, an
     * int length, and then that many ints.
     */
    public final void loadSkillLayout(Boss boss) {
        byte[] skillOffsets = null;
        int[] skillSizes = null;
        int[][] skillLayouts = null;
        DataInputStream inputStream = null;
        InputStream fileInputStream = null;
        fileInputStream = this.getClass().getResourceAsStream("/bin/skilllep.bin");
        int count = 0;
        inputStream = new DataInputStream(fileInputStream);
        try {
            // If the read fails, the arrays may be part filled. A failure before count is read
            // leaves count at 0 and skillLayouts null, so the lookup below throws.
            skillOffsets = new byte[count = inputStream.readInt()];
            skillSizes = new int[count];
            int offsets[] = new int[count];
            skillLayouts = new int[count][];
            for (int layoutIndex = 0; layoutIndex < count; layoutIndex++) {
                skillOffsets[layoutIndex] = inputStream.readByte();
                skillSizes[layoutIndex] = inputStream.readInt();
                offsets[layoutIndex] = inputStream.readInt();
                skillLayouts[layoutIndex] = new int[offsets[layoutIndex]];
                for (int layoutEntryIndex = 0; layoutEntryIndex < offsets[layoutIndex]; layoutEntryIndex++) {
                    skillLayouts[layoutIndex][layoutEntryIndex] = inputStream.readInt();
                }
            }
            inputStream.close();
            fileInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        short skillId2 = boss.monsterId;

        // The last entry of kind 1 with this id wins; entry 0 is the fallback
        int matchIndex = 0;
        // Example: records (1,5), (0,5), (1,5) with id 5 select index 2. If nothing matches,
        // record 0 is used.
        for (int idx = 0; idx < count; idx++) {
            if (skillOffsets[idx] == 1 && skillSizes[idx] == skillId2) {
                matchIndex = idx;
            }
        }

        boss.skills = skillLayouts[matchIndex];
    }

    private static Portal findPortalById(short portalId) {
        if (Scene.game.menuScreen.world.portals.size() > 0) {
            for (int i = 0; i < Scene.game.menuScreen.world.portals.size(); i++) {
                Portal portal;
                // Despite the parameter name, this matches on the portal's kind and not its index.
                if ((portal = (Portal) Scene.game.menuScreen.world.portals.elementAt(i)).resourceId == portalId) {
                    return portal;
                }
            }
        }
        return null;
    }

    /**
     * Copies the rows frameStart to frameEnd (both included) of mapData into hazard.frames.
     * Example: start 4 and end 6 copy three rows to frames 0 to 2. Each row is a fresh copy, so
     * changes to the hazard do not touch the shared table.
     */
    public static void setLayers(Hazard hazard, int[][] mapData) {
        hazard.textRows = new int[Npc.frameEnd[hazard.id] - Npc.frameStart[hazard.id] + 1][];
        for (int i = Npc.frameStart[hazard.id]; i <= Npc.frameEnd[hazard.id]; i++) {
            hazard.textRows[i - Npc.frameStart[hazard.id]] = new int[mapData[i].length];
            System.arraycopy(mapData[i], 0, hazard.textRows[i - Npc.frameStart[hazard.id]], 0, mapData[i].length);
        }
    }

    /**
     * Entry layout is {mapId, id, enabled, x, y, action, facing}; an enabled value of 1 turns the
     * hazard on and any other value turns it off.
     */
    public static void applyState(Hazard oh) {
        for (int i = 0; i < Scene.npcStates.size(); i++) {
            int[] array;
            if ((array = (int[]) Scene.npcStates.elementAt(i))[0] == Scene.mapId && (byte) array[1] == oh.id) {
                if (array[2] == 1) {
                    oh.active = true;
                } else {
                    oh.active = false;
                }
                oh.posX = array[3];
                oh.posY = array[4];
                oh.facing = (byte) array[6];
                oh.sprite.setSequence(array[5]);
            }
        }
    }

    public static Hazard findEntryById(short id) {
        if (game.menuScreen.world.npcs.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.npcs.size(); i++) {
                Hazard oh;
                // Matches the same id, or any hazard that uses the same model, so the animation is
                // shared.
                if ((oh = (Hazard) game.menuScreen.world.npcs.elementAt(i)).id == id || Npc.models[oh.id] == Npc.models[id]) {
                    return oh;
                }
            }
        }
        return null;
    }

    public static Boss findMatchingBoss(short id, byte type) {
        if (Scene.game.menuScreen.world.bosses.size() > 0) {
            for (int i = 0; i < Scene.game.menuScreen.world.bosses.size(); i++) {
                Boss boss;
                // Besides an exact id match, a boss in the same group is reused when both kinds
                // fall in a compatible band: both at or below 3, both at or below 5, both 7, or
                // both 6.
                if ((boss = (Boss) Scene.game.menuScreen.world.bosses.elementAt(i)).monsterId == id || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior <= 3 && type <= 3 || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior <= 5 && type <= 5 || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior == 7 && type == 7 || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior == 6 && type == 6) {
                    return boss;
                }
            }
        }
        return null;
    }

    private void buildTypeFourObjects() {
        Item2 item = null;
        game.menuScreen.world.items.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 4) {
                short eid = game.menuScreen.world.objectDefs[i].id;
                item = null;
                if (game.menuScreen.world.items.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.items.size(); j++) {
                        Item2 candidate = (Item2) game.menuScreen.world.items.elementAt(j);
                        if (candidate.typeId == eid) {
                            item = candidate;
                            break;
                        }
                    }
                }
                Item2 item2;
                if (item != null) {
                    item2 = new Item2(item.animation, item.effect, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                } else {
                    item2 = new Item2(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                }
                Item2 item3 = item2;
                for (int j = 0; j < Scene.item2States.size(); j++) {
                    int[] array;
                    if ((array = (int[]) Scene.item2States.elementAt(j))[0] == Scene.mapId && (byte) array[1] == item3.instanceId) {
                        item3.animation.setSequence(array[2]);
                    }
                }
                game.menuScreen.world.items.addElement(item2);
            }
        }
    }

    /**
     * Spawn types 10 to 27, both included, all become moving platforms.
     */
    private void buildRangeObjects() {
        MovingPlatform platform = null;
        game.menuScreen.world.platforms.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type >= 10 && game.menuScreen.world.objectDefs[i].type <= 27) {
                short deviceId = game.menuScreen.world.objectDefs[i].id;
                platform = null;
                if (game.menuScreen.world.platforms.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.platforms.size(); j++) {
                        MovingPlatform candidate = (MovingPlatform) game.menuScreen.world.platforms.elementAt(j);
                        if (candidate.resourceId == deviceId) {
                            platform = candidate;
                            break;
                        }
                    }
                }
                MovingPlatform movingPlatform7;
                if (platform != null) {
                    movingPlatform7 = new MovingPlatform(platform.sprite, game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                } else {
                    movingPlatform7 = new MovingPlatform(game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                }
                game.menuScreen.world.platforms.addElement(movingPlatform7);
            }
        }
    }

    /**
     * Does the same parse and last-match lookup as loadSkillLayout, keyed by enemy.id instead of
     * monsterId.
     */
    public final void loadSkillData(Enemy enemy) {
        byte[] skillIds = null;
        int[] skillData = null;
        int[][] skillLayouts2 = null;
        DataInputStream inputStream = null;
        InputStream inputStream2 = this.getClass().getResourceAsStream("/bin/skilllep.bin");
        int count = 0;
        inputStream = new DataInputStream(inputStream2);
        try {
            skillIds = new byte[count = inputStream.readInt()];
            skillData = new int[count];
            int[] skillData2 = new int[count];
            skillLayouts2 = new int[count][];
            for (int i = 0; i < count; i++) {
                skillIds[i] = inputStream.readByte();
                skillData[i] = inputStream.readInt();
                skillData2[i] = inputStream.readInt();
                skillLayouts2[i] = new int[skillData2[i]];
                for (int j = 0; j < skillData2[i]; j++) {
                    skillLayouts2[i][j] = inputStream.readInt();
                }
            }
            inputStream.close();
            inputStream2.close();
        } catch (IOException exception3) {
            exception3.printStackTrace();
        }
        short skillId3 = enemy.typeId;

        int matchIndex = 0;
        for (int idx = 0; idx < count; idx++) {
            if (skillIds[idx] == 1 && skillData[idx] == skillId3) {
                matchIndex = idx;
            }
        }

        enemy.skills = skillLayouts2[matchIndex];
    }

    public static Enemy findSkillMatch(short id, byte type) {
        if (Scene.game.menuScreen.world.enemies.size() > 0) {
            for (int idx = 0; idx < Scene.game.menuScreen.world.enemies.size(); idx++) {
                Enemy enemy;
                if ((enemy = (Enemy) Scene.game.menuScreen.world.enemies.elementAt(idx)).typeId == id || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior <= 3 && type <= 3 || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior <= 5 && type <= 5 || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior == 7 && type == 7 || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior == 6 && type == 6) {
                    return enemy;
                }
            }
        }
        return null;
    }

    /**
     * Gathers the sprite index, column 2, of every building, decoration, prop and structure into
     * one list, in that order. Example: 2 buildings and 3 decorations put decoration 0 at slot 2.
     * The image array has a fixed size of 100.
     */
    private void buildImageTable() {
        int i;
        game.menuScreen.world.tileImages = new Image[100];
        int[] myBuildSpriteIndices = new int[game.menuScreen.world.backLayer.length + game.menuScreen.world.midLayer.length + game.menuScreen.world.animatedLayer.length + game.menuScreen.world.frontLayer.length];

        /** 构建spr数组 **/
        for (i = 0; i < game.menuScreen.world.backLayer.length; i++) {
            myBuildSpriteIndices[i] = game.menuScreen.world.backLayer[i][2];
        }

        for (i = 0; i < game.menuScreen.world.midLayer.length; i++) {
            myBuildSpriteIndices[i + game.menuScreen.world.backLayer.length] = game.menuScreen.world.midLayer[i][2];
        }

        for (i = 0; i < game.menuScreen.world.animatedLayer.length; i++) {
            myBuildSpriteIndices[i + game.menuScreen.world.backLayer.length + game.menuScreen.world.midLayer.length] = game.menuScreen.world.animatedLayer[i][2];
        }

        for (i = 0; i < game.menuScreen.world.frontLayer.length; i++) {
            myBuildSpriteIndices[i + game.menuScreen.world.backLayer.length + game.menuScreen.world.midLayer.length + game.menuScreen.world.animatedLayer.length] = game.menuScreen.world.frontLayer[i][2];
        }
        /** 构建spr数组 **/
        loadImages(game.menuScreen.world.tileImages, myBuildSpriteIndices, "jianzhu");
    }

    /**
     * portal.bin holds one record per portal index. Each spawn's id is used as that index, so an
     * id outside the record count throws.
     */
    private void buildTypePortalObjects() {
        byte[] kinds = null;
        int[] targetMaps = null;
        int[] dialogIds = null;
        int[] targetXs = null;
        int[] targetYs = null;
        int[] spawnXs = null;
        int[] spawnYs = null;
        int[] requiredLevels = null;
        byte[] directions = null;
        byte[] openTypes = null;
        byte[] keyTypes = null;
        byte[] effectTypes = null;
        InputStream resourceAsStream = this.getClass().getResourceAsStream("/bin/portal.bin");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            int count;
            kinds = new byte[count = stream.readInt()];
            targetMaps = new int[count];
            dialogIds = new int[count];
            targetXs = new int[count];
            targetYs = new int[count];
            spawnXs = new int[count];
            spawnYs = new int[count];
            requiredLevels = new int[count];
            directions = new byte[count];
            openTypes = new byte[count];
            keyTypes = new byte[count];
            effectTypes = new byte[count];
            for (int i = 0; i < count; i++) {
                kinds[i] = stream.readByte();
                targetMaps[i] = stream.readInt();
                dialogIds[i] = stream.readInt();
                targetXs[i] = stream.readInt();
                targetYs[i] = stream.readInt();
                spawnXs[i] = stream.readInt();
                spawnYs[i] = stream.readInt();
                requiredLevels[i] = stream.readInt();
                directions[i] = stream.readByte();
                openTypes[i] = stream.readByte();
                keyTypes[i] = stream.readByte();
                effectTypes[i] = stream.readByte();
            }
            stream.close();
            resourceAsStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        game.menuScreen.world.portals.removeAllElements();
        int[][] dialogTable = TextMeasurer.getInstance().loadTextTable("bin/dialo");
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 9) {
                Portal existing = findPortalById((short) kinds[game.menuScreen.world.objectDefs[i].id]);
                Portal portal;
                if (existing != null) {
                    portal = new Portal(existing.sprite, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                } else {
                    portal = new Portal(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, kinds[game.menuScreen.world.objectDefs[i].id]);
                }
                System.out.println(new StringBuffer("传送门ID：").append(portal.id).toString());
                // The constructor's kind is overwritten by the table value for the same index, so
                // both paths end with the same fields.
                portal.resourceId = kinds[portal.id];
                portal.targetMapId = targetMaps[portal.id];
                portal.dialogId = dialogIds[portal.id];
                portal.targetX = targetXs[portal.id];
                portal.targetY = targetYs[portal.id];
                portal.altUnlockStep = spawnXs[portal.id];
                portal.altTargetMapId = spawnYs[portal.id];
                portal.requiredStep = requiredLevels[portal.id];
                portal.entryFacing = directions[portal.id];
                portal.musicId = openTypes[portal.id];
                portal.backgroundId = keyTypes[portal.id];
                portal.foregroundId = effectTypes[portal.id];
                // Each portal keeps its own copy of its dialog line
                portal.messages = new int[1][];
                portal.messages[0] = new int[dialogTable[portal.dialogId].length];
                System.arraycopy(dialogTable[portal.dialogId], 0, portal.messages[0], 0, dialogTable[portal.dialogId].length);
                game.menuScreen.world.portals.addElement(portal);
            }
        }
    }

    private void buildTypeOneObjects() {
        game.menuScreen.world.merchants.removeAllElements();

        // Iterate through all entities looking for type==1
        for (int idx = 0; idx < game.menuScreen.world.objectDefs.length; idx++) {
            if (game.menuScreen.world.objectDefs[idx].type == 1) {
                // Phase 1: try to reuse existing Mover for same model
                short modelId = game.menuScreen.world.objectDefs[idx].id;

                Mover existingMover = null;
                if (game.menuScreen.world.merchants.size() > 0) {
                    for (int idx2 = 0; idx2 < game.menuScreen.world.merchants.size(); idx2++) {
                        Mover candidateMover = (Mover) game.menuScreen.world.merchants.elementAt(idx2);
                        // A mover whose model is shared with an earlier mover reuses its
                        // animation.
                        if (candidateMover.id == modelId || Chest.models[candidateMover.id] == Chest.models[modelId]) {
                            existingMover = candidateMover;
                            break;
                        }
                    }
                }

                Mover mover;
                if (existingMover != null) {
                    mover = new Mover(existingMover.sprite, game.menuScreen.world.objectDefs[idx].id,
                            game.menuScreen.world.objectDefs[idx].level, game.menuScreen.world.objectDefs[idx].x,
                            game.menuScreen.world.objectDefs[idx].y, game.menuScreen.world.objectDefs[idx].width, game.menuScreen.world.objectDefs[idx].height);
                } else {
                    // Create new
                    mover = new Mover(game.menuScreen.world.objectDefs[idx].id,
                            game.menuScreen.world.objectDefs[idx].level, game.menuScreen.world.objectDefs[idx].x,
                            game.menuScreen.world.objectDefs[idx].y, game.menuScreen.world.objectDefs[idx].width, game.menuScreen.world.objectDefs[idx].height);
                }

                // Phase 2: load current state
                if (Scene.merchantStates.size() > 0) {
                    for (int idx2 = 0; idx2 < Scene.merchantStates.size(); idx2++) {
                        int[] stateInfo = (int[]) Scene.merchantStates.elementAt(idx2);
                        if (stateInfo[0] == mapId && (byte) stateInfo[1] == mover.id) {
                            if (stateInfo[2] == 1) {
                                mover.active = true;
                            } else {
                                mover.active = false;
                            }
                        }
                    }
                }

                // Phase 3: copy the animation frames of both ranges
                int[][] mapTiles = Scene.npcTexts;
                int layerCount = 0;
                // A start value of -1 means that frame range is absent. Example: ranges 2 to 4 and
                // 8 to 9 give 3 + 2 = 5 frames. If both ranges are -1, there are 0 frames.
                if (Chest.startA[mover.id] >= 0 && Chest.startB[mover.id] >= 0) {
                    layerCount = (Chest.endA[mover.id] - Chest.startA[mover.id]) + 1 + Chest.endB[mover.id] - Chest.startB[mover.id] + 1;
                } else if (Chest.startA[mover.id] >= 0 && Chest.startB[mover.id] == -1) {
                    layerCount = Chest.endA[mover.id] - Chest.startA[mover.id] + 1;
                } else if (Chest.startA[mover.id] == -1 && Chest.startB[mover.id] >= 0) {
                    layerCount = Chest.endB[mover.id] - Chest.startB[mover.id] + 1;
                }

                mover.textRows = new int[layerCount][];

                int idx2 = 0;
                if (Chest.startA[mover.id] >= 0) {
                    idx2 = Chest.endA[mover.id] - Chest.startA[mover.id] + 1;
                    for (int row = Chest.startA[mover.id]; row <= Chest.endA[mover.id]; row++) {
                        mover.textRows[row - Chest.startA[mover.id]] = new int[mapTiles[row].length];
                        System.arraycopy(mapTiles[row], 0, mover.textRows[row - Chest.startA[mover.id]], 0, mapTiles[row].length);
                    }
                }

                // Frames from the second range go after the first, offset by the first range's
                // length; idx2 stays 0 when there is no first range.
                if (Chest.startB[mover.id] >= 0) {
                    for (int row = Chest.startB[mover.id]; row <= Chest.endB[mover.id]; row++) {
                        mover.textRows[row - Chest.startB[mover.id] + idx2] = new int[mapTiles[row].length];
                        System.arraycopy(mapTiles[row], 0, mover.textRows[row - Chest.startB[mover.id] + idx2], 0, mapTiles[row].length);
                    }
                }

                game.menuScreen.world.merchants.addElement(mover);
            }
        }
    }

    private void buildTypeZeroObjects() {
        Hazard hz = null;
        game.menuScreen.world.npcs.removeAllElements();
        for (int idx = 0; idx < game.menuScreen.world.objectDefs.length; idx++) {
            if (game.menuScreen.world.objectDefs[idx].type == 0) {
                // 判断是否重复使用同一种动画
                hz = findEntryById(game.menuScreen.world.objectDefs[idx].id);
                Hazard hz2 = null;
                if (hz != null) {
                    hz2 = new Hazard(hz.sprite, game.menuScreen.world.objectDefs[idx].id, game.menuScreen.world.objectDefs[idx].level, game.menuScreen.world.objectDefs[idx].x, game.menuScreen.world.objectDefs[idx].y, game.menuScreen.world.objectDefs[idx].width, game.menuScreen.world.objectDefs[idx].height);
                } else {
                    hz2 = new Hazard(game.menuScreen.world.objectDefs[idx].id, game.menuScreen.world.objectDefs[idx].level, game.menuScreen.world.objectDefs[idx].x, game.menuScreen.world.objectDefs[idx].y, game.menuScreen.world.objectDefs[idx].width, game.menuScreen.world.objectDefs[idx].height);
                }
                // 设置动画帧（初始化）
                applyState(hz2);
                // setLayers runs after applyState, so the frame rows are copied whatever saved
                // state was applied.
                setLayers(hz2, Scene.npcTexts);
                game.menuScreen.world.npcs.addElement(hz2);
            }
        }
    }

    public final void releaseStateAssets() {}

    public final void onLeave() {}

    public final void handleKeyRelease() {}

    public final void onDestroy() {}
}
