/*
 * Runs the loading screen shown between scenes. switchScreen makes it the current scene and zeroes
 * its counter. draw paints a progress sprite, a random tip and a number taken from the counter.
 * tick advances the counter once per call and runs the step tied to each count. In mode 3 those
 * steps rebuild the map world: clear old lists, load the map, build every kind of object from
 * world.objectDefs, restore saved per-map records from Scene's vectors, then load tile and menu
 * images. At count 50 tick enters the target scene with the state kept by loadStateAssets.
 */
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
    /**
     * Loaded in loadStateAssets only while null, so it is read once and kept for every later load.
     */
    private Image loadingImage1;
    /**
     * Sprite from "/load", created on the first prepareState and reused after that. draw picks its
     * frame from the counter.
     */
    private Sprite progressBar;
    private Image loadingImage0;
    /**
     * Chosen by switchScreen. Only the values 2 and 3 have step lists in tick and a target scene
     * at count 50.
     */
    private byte mode;
    /**
     * Offset added to 44 to pick one entry of Scene.tips for this load.
     */
    private int tipIndex;

    /**
     * Makes the loading scene current and restarts its count. The timer is zeroed before enter
     * runs, so the first tick afterwards moves it to 1.
     */
    public final void switchScreen(Scene previousScene, byte mode, byte nextState) {
        super.textPages = null;
        System.out.println("切换屏幕!~");
        game.musicPlayer.stop();
        this.mode = mode;
        // currentScene is switched before enter is called, so the enter call below reaches this
        // loading scene, not the scene being left.
        game.currentScene = game.loadingScene;
        super.timer = 0;
        game.currentScene.enter((byte) -1, nextState);
        // previousScene may be null, for example on a first load. Its onLeave runs only after the
        // loading scene has been entered.
        if (previousScene != null) {
            previousScene.onLeave();
        }
    }

    /**
     * Input does nothing while loading: the key and pointer handlers here have empty bodies.
     */
    public final void handlePointerPress() {}

    public final void handlePointerRelease() {}

    public final void initState(byte newState) {
    }

    public final void handleKeyPress() {}

    /**
     * Picks a random tip, wraps it to 240 pixels into textPages[0] for draw, and zeroes the timer
     * again.
     */
    public final void prepareState(byte newState) {
        this.tipIndex = RandomUtil.nextInt(6);
        allocateTextPages(1);
        // The wrapped result is the array of rows that draw paints one per line.
        super.textPages[0] = TextMeasurer.getInstance().wrap(Scene.tips[44 + this.tipIndex], 240);
        super.timer = 0;
        // The sprite is kept between loads, so only the first load reads "/load".
        if (this.progressBar == null) {
            this.progressBar = loadSprite("/load", 0);
        }
    }

    /**
     * Paints over the whole 240x320 screen each frame, so nothing from the previous scene shows
     * through.
     */
    public final void draw() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.progressBar.setPosition(120, 235);
        // Seven ticks per frame. For example timer 20 gives frame 2, and timer 49 gives 7, which
        // is clamped to 6, the last frame index allowed here.
        int progressFrame = super.timer / 7;
        if (progressFrame >= 7) {
            progressFrame = 6;
        }
        this.progressBar.setFrame(progressFrame);
        this.progressBar.paint(graphics);
        graphics.setClip(0, 0, 240, 320);
        // textPages is set to null by switchScreen and refilled by prepareState, so this check
        // skips the tip in between.
        if (super.textPages != null) {
            for (int i = 0; i < super.textPages[0].length; i++) {
                // Row i is drawn centred at x 120 and y 20 + i * lineHeight. For example, row 2
                // sits two line heights below row 0.
                TextMeasurer.getInstance().drawText(graphics, super.textPages[0][i], 120, 20 + i * Constants.lineHeight, 16645881, 10119237, 17, 1);
            }
        }
        // The shown number is timer doubled, so it runs from 0 at the start to 100 at count 50.
        // For example timer 25 shows 50.
        drawNumberText(graphics, super.timer << 1, 120, 270, 16777215, 3);
        // Draws a single glyph code just right of the number, at the same height.
        TextMeasurer.getInstance().drawText(graphics, new int[]{70}, 135, 270, 16777215, 0, 3, 0);
    }

    /**
     * Lazily loads both "load" images, then records newState. tick passes that stored state to the
     * target scene's enter at count 50.
     */
    public final void loadStateAssets(byte newState) {
        if (this.loadingImage0 == null) {
            this.loadingImage0 = loadImage(0, "load");
        }
        if (this.loadingImage1 == null) {
            this.loadingImage1 = loadImage(1, "load");
        }
        super.state = newState;
    }

    /**
     * Runs one loading step per call. timer climbs from 0 to 50, so a full load takes 51
     * calls: fifty steps and one final call that switches scenes. Steps are keyed to exact counts,
     * so a count that skips a value would skip that step.
     */
    public final void tick() {
        // Counts 1 to 50 run steps. The call after the count reaches 50 takes the else branch and
        // leaves.
        if (super.timer < 50) {
            super.timer++;
            // Mode 2 runs only four steps. The counts without a case still take ticks, which keeps
            // the pace of the progress bar.
            if (this.mode == 2) {
                switch (super.timer) {
                    case 1: {
                        // Releases the main scene first, before the menu screen is reset at 30.
                        game.mainScene.onLeave();
                        break;
                    }
                    case 30: {
                        game.menuScreen.resetState();
                        break;
                    }
                    case 40: {
                        // bonusTotal is a shared Scene field set to 1 here, before the main scene
                        // is entered.
                        bonusTotal = 1;
                        break;
                    }
                    case 45: {
                        // Music 1 is selected even when music is off. It only starts playing if
                        // musicEnabled is set.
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
                        // Empties the shot, hit, message and damage-number lists so nothing from
                        // the previous map carries over. messageTimer is reset together with
                        // messages.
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
                        // The player is made visible before the map loads. Every builder from 30
                        // on reads the objectDefs that loadMap fills.
                        game.menuScreen.world.player.visible = true;
                        game.menuScreen.world.loadMap(mapId);
                        break;
                    }
                    case 4: {
                        // Zeroing lastRegenTime restarts the world's regen timing for the new map.
                        game.menuScreen.world.lastRegenTime = 0L;
                        break;
                    }
                    case 5: {
                        // Both ids are copied from Scene fields. A negative id means no layer:
                        // that sprite stays null.
                        byte bgSpritePart1 = backgroundSpriteId;
                        byte bgSpritePart2 = foregroundSpriteId;
                        byte backgroundId = bgSpritePart1;
                        byte foregroundId = bgSpritePart2;
                        // Both layers are nulled first, so a map without a background does not
                        // keep the previous map's sprite.
                        GameWorld.background = null;
                        GameWorld.foreground = null;
                        if (backgroundId >= 0) {
                            GameWorld.background = loadSprite("/other", backgroundId);
                        }
                        if (foregroundId >= 0) {
                            GameWorld.foreground = loadSprite("/other", foregroundId);
                        }
                        break;
                    }
                    case 29: {
                        // entrySide 1 faces left and 2 faces right. Any other value keeps the
                        // player's current facing.
                        if (entrySide == 1) {
                            game.menuScreen.world.player.setFacing(Constants.FACE_LEFT);
                        } else if (entrySide == 2) {
                            game.menuScreen.world.player.setFacing(Constants.FACE_RIGHT);
                        }
                        // Action 0 is dispatched on the player before the camera is centred on the
                        // stored entry point.
                        game.menuScreen.world.dispatchAction((byte) 0, game.menuScreen.world.player);
                        game.menuScreen.world.centerCameraOn(Scene.entryX, Scene.entryY);
                        break;
                    }
                    case 30: {
                        // template holds the result of findMatchingEnemy. A non-null result lets
                        // the new enemy take that enemy's sprite and attack animation.
                        Enemy template = null;
                        Enemy enemy;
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
                        // The list is cleared before the loop, so findMatchingEnemy can only match
                        // enemies already built for this map in this same loop.
                        game.menuScreen.world.enemies.removeAllElements();
                        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
                            if (game.menuScreen.world.objectDefs[i].type == 2) {
                                // The definition's level is passed as the behaviour to compare.
                                // Both the id and the level come from the same objectDefs entry.
                                template = findMatchingEnemy(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level);
                                if (template != null) {
                                    enemy = new Enemy(template.sprite, template.attackAnim, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                } else {
                                    enemy = new Enemy(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                }
                                // Only behaviours 2 to 7 get a skill list from skilllep.bin.
                                // Enemies with any other behaviour keep whatever their constructor
                                // set.
                                if (enemy.behavior == 2 || enemy.behavior == 3 || enemy.behavior == 4 || enemy.behavior == 5 || enemy.behavior == 6 || enemy.behavior == 7) {
                                    this.loadEnemySkills(enemy);
                                }
                                game.menuScreen.world.enemies.addElement(enemy);
                            }
                        }
                        // For a cleared map every built enemy is marked dead, with deathTime set
                        // to the current clock.
                        if (cleared && Scene.game.menuScreen.world.enemies.size() > 0) {
                            for (int i = 0; i < Scene.game.menuScreen.world.enemies.size(); i++) {
                                enemy = (Enemy) Scene.game.menuScreen.world.enemies.elementAt(i);
                                enemy.dead = true;
                                enemy.deathTime = System.currentTimeMillis();
                            }
                        }
                        break;
                    }
                    case 31: {
                        Boss boss = null;
                        // Same clear-then-build order as the enemies: templates come only from
                        // bosses already added in this loop.
                        game.menuScreen.world.bosses.removeAllElements();
                        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
                            if (game.menuScreen.world.objectDefs[i].type == 3) {
                                boss = findMatchingBoss(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level);
                                if (boss != null) {
                                    boss = new Boss(boss.sprite, boss.attackAnim, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                } else {
                                    boss = new Boss(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                                }
                                // bossStates records are {mapId, monsterId, drawn flag, defeated
                                // flag}. Each record matching this map and boss is applied, so a
                                // later record overrides an earlier one.
                                for (int j = 0; j < Scene.bossStates.size(); j++) {
                                    int[] record;
                                    // record[1] is cast to byte before the comparison, so only its
                                    // low 8 bits are matched against monsterId.
                                    if ((record = (int[]) Scene.bossStates.elementAt(j))[0] == Scene.mapId && (byte) record[1] == boss.monsterId) {
                                        if (record[2] == 0) {
                                            boss.drawn = false;
                                        } else {
                                            boss.drawn = true;
                                        }
                                        if (record[3] == 0) {
                                            boss.defeated = false;
                                        } else {
                                            boss.defeated = true;
                                        }
                                    }
                                }
                                // Unlike the enemies, every boss gets a skill list, whatever its
                                // behaviour.
                                this.loadBossSkills(boss);
                                game.menuScreen.world.bosses.addElement(boss);
                            }
                        }
                        break;
                    }
                    case 32: {
                        // Counts 32 to 38 each build one object kind. Each builder clears its own
                        // list and then scans objectDefs again.
                        this.buildPortals();
                        break;
                    }
                    case 33: {
                        this.buildChests();
                        break;
                    }
                    case 34: {
                        this.buildBarriers();
                        break;
                    }
                    case 35: {
                        this.buildPlatforms();
                        break;
                    }
                    case 36: {
                        this.buildNpcs();
                        break;
                    }
                    case 37: {
                        this.buildMerchants();
                        break;
                    }
                    case 38: {
                        this.buildWorldItems();
                        break;
                    }
                    case 39: {
                        // Old building images are released before loadTileImages replaces the
                        // array at 40, so both sets are not held in memory together.
                        if (game.menuScreen.world.tileImages != null) {
                            for (int i = 0; i < game.menuScreen.world.tileImages.length; i++) {
                                game.menuScreen.world.tileImages[i] = null;
                            }
                        }
                        break;
                    }
                    case 40: {
                        // Must follow the release at 39 and the map load at 3, since it reads the
                        // four layer arrays that loadMap filled.
                        this.loadTileImages();
                        break;
                    }
                    case 42: {
                        // Runs after the tile images exist, two ticks after 40.
                        game.menuScreen.world.buildAnimatedTiles();
                        break;
                    }
                    case 45: {
                        // A nextMusicId of 0 keeps the current musicId, so the previous track's id
                        // is replayed.
                        if (Scene.nextMusicId != 0) {
                            game.musicId = Scene.nextMusicId;
                        }
                        if (game.musicEnabled) {
                            game.playMusic(-1);
                        }
                        break;
                    }
                    case 46: {
                        // Collects what was released during the build steps before the menu images
                        // are loaded at 47.
                        System.gc();
                        break;
                    }
                    case 47: {
                        // 29 menu image ids: 0 to 12, 14 to 28, and 33.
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
            // state is the value recorded by loadStateAssets. If mode is neither 2 nor 3, this
            // re-enters the loading scene itself.
            game.currentScene.enter((byte) -1, state);
            // onLeave is empty in this class, so this call has no effect here.
            onLeave();
        }
        // Runs on every tick, not only on the counts that call it explicitly.
        System.gc();
    }

    /**
     * Builds a Pickup for each definition of type 7 and marks it open and non-solid when
     * chestOpened holds 1 at its pickupIndex.
     */
    private void buildChests() {
        Pickup template = null;
        game.menuScreen.world.chests.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 7) {
                short pickupIndex = game.menuScreen.world.objectDefs[i].id;
                template = null;
                // Looks for an already built chest whose pickupIndex equals this definition's id,
                // so it can hand that chest's sprite to the new one.
                if (game.menuScreen.world.chests.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.chests.size(); j++) {
                        Pickup candidate = (Pickup) game.menuScreen.world.chests.elementAt(j);
                        if (candidate.pickupIndex == pickupIndex) {
                            template = candidate;
                            break;
                        }
                    }
                }
                Pickup pickup;
                if (template != null) {
                    pickup = new Pickup(template.sprite, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                } else {
                    pickup = new Pickup(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                }
                // chestOpened is indexed by pickupIndex, so that index must lie inside the array.
                if (Scene.chestOpened[pickup.pickupIndex] == 1) {
                    pickup.opened = true;
                    pickup.solid = false;
                }
                game.menuScreen.world.chests.addElement(pickup);
            }
        }
    }

    /**
     * Builds barriers from definitions of type 8 or 29 and restores each one's saved animation
     * sequence.
     */
    private void buildBarriers() {
        Barrier template = null;
        game.menuScreen.world.barriers.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            // The definition type is passed to the constructor, so a barrier still knows which of
            // the two kinds it is.
            if (game.menuScreen.world.objectDefs[i].type == 8 || game.menuScreen.world.objectDefs[i].type == 29) {
                short entityId = game.menuScreen.world.objectDefs[i].id;
                template = null;
                if (game.menuScreen.world.barriers.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.barriers.size(); j++) {
                        Barrier candidate = (Barrier) game.menuScreen.world.barriers.elementAt(j);
                        if (candidate.typeId == entityId) {
                            template = candidate;
                            break;
                        }
                    }
                }
                Barrier barrier;
                if (template != null) {
                    barrier = new Barrier(template.sprite, game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                } else {
                    barrier = new Barrier(game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                }
                for (int j = 0; j < Scene.barrierStates.size(); j++) {
                    int[] record;
                    // barrierStates records are {mapId, instanceId, sequence}. Each match calls
                    // setSequence, so the last match decides the sequence.
                    if ((record = (int[]) Scene.barrierStates.elementAt(j))[0] == Scene.mapId && (byte) record[1] == barrier.instanceId) {
                        barrier.sprite.setSequence(record[2]);
                    }
                }
                game.menuScreen.world.barriers.addElement(barrier);
            }
        }
    }

    /**
     * Reads all of skilllep.bin on every call: an int count, then for each entry a byte kind, an
     * int id, an int length and that many ints.
     */
    public final void loadBossSkills(Boss boss) {
        byte[] kinds = null;
        int[] ids = null;
        int[][] skillLists = null;
        DataInputStream inputStream = null;
        InputStream in = null;
        in = this.getClass().getResourceAsStream("/bin/skilllep.bin");
        int count = 0;
        inputStream = new DataInputStream(in);
        try {
            // count is assigned inside the array size, so the same value sizes all four arrays and
            // bounds the loops.
            kinds = new byte[count = inputStream.readInt()];
            ids = new int[count];
            int lengths[] = new int[count];
            skillLists = new int[count][];
            for (int layoutIndex = 0; layoutIndex < count; layoutIndex++) {
                kinds[layoutIndex] = inputStream.readByte();
                ids[layoutIndex] = inputStream.readInt();
                lengths[layoutIndex] = inputStream.readInt();
                skillLists[layoutIndex] = new int[lengths[layoutIndex]];
                for (int layoutEntryIndex = 0; layoutEntryIndex < lengths[layoutIndex]; layoutEntryIndex++) {
                    skillLists[layoutIndex][layoutEntryIndex] = inputStream.readInt();
                }
            }
            inputStream.close();
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The last entry of kind 1 with this id wins; entry 0 is the fallback
        int matchIndex = 0;
        // Only entries of kind 1 can match. For example, if entries 2 and 5 are kind 1 with this
        // monsterId, index 5 is used.
        for (int idx = 0; idx < count; idx++) {
            if (kinds[idx] == 1 && ids[idx] == boss.monsterId) {
                matchIndex = idx;
            }
        }

        // The boss gets the very array parsed here, and no other object holds it.
        boss.skills = skillLists[matchIndex];
    }

    /**
     * Returns the first built portal with this resourceId, or null when none exists yet.
     */
    private static Portal findPortalByResource(short resourceId) {
        if (Scene.game.menuScreen.world.portals.size() > 0) {
            for (int i = 0; i < Scene.game.menuScreen.world.portals.size(); i++) {
                Portal portal;
                if ((portal = (Portal) Scene.game.menuScreen.world.portals.elementAt(i)).resourceId == resourceId) {
                    return portal;
                }
            }
        }
        return null;
    }

    /**
     * Copies the rows firstLine to lastLine (both included) of dialogLines into hazard.textRows.
     * Example: start 4 and end 6 copy three rows to frames 0 to 2. Each row is a fresh copy, so
     * changes to the hazard do not touch the shared table.
     */
    public static void copyDialogLines(Hazard hazard, int[][] dialogLines) {
        hazard.textRows = new int[Npc.lastLine[hazard.id] - Npc.firstLine[hazard.id] + 1][];
        for (int i = Npc.firstLine[hazard.id]; i <= Npc.lastLine[hazard.id]; i++) {
            hazard.textRows[i - Npc.firstLine[hazard.id]] = new int[dialogLines[i].length];
            System.arraycopy(dialogLines[i], 0, hazard.textRows[i - Npc.firstLine[hazard.id]], 0, dialogLines[i].length);
        }
    }

    /**
     * npcStates records are {mapId, id, active flag, x, y, sequence, facing}. Every match is
     * applied in order, so the last one wins.
     */
    public static void applyState(Hazard hazard) {
        for (int i = 0; i < Scene.npcStates.size(); i++) {
            int[] record;
            // record[1] is cast to byte, so only its low 8 bits are compared with the hazard id.
            if ((record = (int[]) Scene.npcStates.elementAt(i))[0] == Scene.mapId && (byte) record[1] == hazard.id) {
                if (record[2] == 1) {
                    hazard.active = true;
                } else {
                    hazard.active = false;
                }
                hazard.posX = record[3];
                hazard.posY = record[4];
                // The facing is narrowed to a byte, and the sequence in record[5] goes straight to
                // the sprite.
                hazard.facing = (byte) record[6];
                hazard.sprite.setSequence(record[5]);
            }
        }
    }

    /**
     * Returns the first built NPC with the same id, or one whose Npc.models entry equals that of
     * id. buildNpcs uses it to reuse a sprite.
     */
    public static Hazard findMatchingHazard(short id) {
        if (game.menuScreen.world.npcs.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.npcs.size(); i++) {
                Hazard hazard;
                // The second test indexes Npc.models with both ids, so both must be valid indexes
                // into it.
                if ((hazard = (Hazard) game.menuScreen.world.npcs.elementAt(i)).id == id || Npc.models[hazard.id] == Npc.models[id]) {
                    return hazard;
                }
            }
        }
        return null;
    }

    /**
     * Same rules as findMatchingEnemy, applied to bosses and their monsterId.
     */
    public static Boss findMatchingBoss(short id, byte type) {
        if (Scene.game.menuScreen.world.bosses.size() > 0) {
            for (int i = 0; i < Scene.game.menuScreen.world.bosses.size(); i++) {
                Boss boss;
                // A boss matches on an equal id, or on an equal Enemy.spriteIds entry when both
                // behaviours are at most 3, both at most 5, both 7, or both 6. Example: behaviours
                // 4 and 2 with the same sprite match. Behaviours 6 and 7 never match.
                if ((boss = (Boss) Scene.game.menuScreen.world.bosses.elementAt(i)).monsterId == id || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior <= 3 && type <= 3 || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior <= 5 && type <= 5 || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior == 7 && type == 7 || Enemy.spriteIds[boss.monsterId] == Enemy.spriteIds[id] && boss.behavior == 6 && type == 6) {
                    return boss;
                }
            }
        }
        return null;
    }

    /**
     * Builds an Item2 for each definition of type 4, reusing the animation and effect of an
     * earlier item with the same typeId.
     */
    private void buildWorldItems() {
        Item2 template = null;
        game.menuScreen.world.items.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 4) {
                short eid = game.menuScreen.world.objectDefs[i].id;
                template = null;
                if (game.menuScreen.world.items.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.items.size(); j++) {
                        Item2 candidate = (Item2) game.menuScreen.world.items.elementAt(j);
                        if (candidate.typeId == eid) {
                            template = candidate;
                            break;
                        }
                    }
                }
                Item2 item;
                if (template != null) {
                    item = new Item2(template.animation, template.effect, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                } else {
                    item = new Item2(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, game.menuScreen.world.objectDefs[i].param, game.menuScreen.world.objectDefs[i].subParam);
                }
                // item2States records are {mapId, instanceId, sequence}. Every match sets the
                // animation sequence, so the last one wins.
                for (int j = 0; j < Scene.item2States.size(); j++) {
                    int[] record;
                    if ((record = (int[]) Scene.item2States.elementAt(j))[0] == Scene.mapId && (byte) record[1] == item.instanceId) {
                        item.animation.setSequence(record[2]);
                    }
                }
                game.menuScreen.world.items.addElement(item);
            }
        }
    }

    /**
     * Builds moving platforms for definition types 10 to 27 inclusive. No saved state is applied
     * to them.
     */
    private void buildPlatforms() {
        MovingPlatform template = null;
        game.menuScreen.world.platforms.removeAllElements();
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type >= 10 && game.menuScreen.world.objectDefs[i].type <= 27) {
                short spriteId = game.menuScreen.world.objectDefs[i].id;
                template = null;
                if (game.menuScreen.world.platforms.size() > 0) {
                    for (int j = 0; j < game.menuScreen.world.platforms.size(); j++) {
                        MovingPlatform candidate = (MovingPlatform) game.menuScreen.world.platforms.elementAt(j);
                        // A platform already built with the same resourceId lends its sprite to
                        // the new one.
                        if (candidate.resourceId == spriteId) {
                            template = candidate;
                            break;
                        }
                    }
                }
                MovingPlatform platform;
                if (template != null) {
                    platform = new MovingPlatform(template.sprite, game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                } else {
                    platform = new MovingPlatform(game.menuScreen.world.objectDefs[i].type, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                }
                game.menuScreen.world.platforms.addElement(platform);
            }
        }
    }

    /**
     * Does the same parse and last-match lookup as loadBossSkills, keyed by enemy.id instead of
     * monsterId.
     */
    public final void loadEnemySkills(Enemy enemy) {
        byte[] kinds = null;
        int[] ids = null;
        int[][] skillLists = null;
        DataInputStream inputStream = null;
        InputStream in = this.getClass().getResourceAsStream("/bin/skilllep.bin");
        int count = 0;
        inputStream = new DataInputStream(in);
        try {
            // The layout is the same as in loadBossSkills, read again on every call.
            kinds = new byte[count = inputStream.readInt()];
            ids = new int[count];
            int[] lengths = new int[count];
            skillLists = new int[count][];
            for (int i = 0; i < count; i++) {
                kinds[i] = inputStream.readByte();
                ids[i] = inputStream.readInt();
                lengths[i] = inputStream.readInt();
                skillLists[i] = new int[lengths[i]];
                for (int j = 0; j < lengths[i]; j++) {
                    skillLists[i][j] = inputStream.readInt();
                }
            }
            inputStream.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int matchIndex = 0;
        for (int idx = 0; idx < count; idx++) {
            // Kind 1 entries are matched against enemy.typeId. If none matches, entry 0 is used.
            if (kinds[idx] == 1 && ids[idx] == enemy.typeId) {
                matchIndex = idx;
            }
        }

        enemy.skills = skillLists[matchIndex];
    }

    public static Enemy findMatchingEnemy(short id, byte behavior) {
        if (Scene.game.menuScreen.world.enemies.size() > 0) {
            for (int idx = 0; idx < Scene.game.menuScreen.world.enemies.size(); idx++) {
                Enemy enemy;
                if ((enemy = (Enemy) Scene.game.menuScreen.world.enemies.elementAt(idx)).typeId == id || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior <= 3 && behavior <= 3 || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior <= 5 && behavior <= 5 || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior == 7 && behavior == 7 || Enemy.spriteIds[enemy.typeId] == Enemy.spriteIds[id] && enemy.behavior == 6 && behavior == 6) {
                    return enemy;
                }
            }
        }
        return null;
    }

    /**
     * Collects column 2 of every row of the back, mid, animated and front layers, in that order,
     * into one index list, then loads those "jianzhu" images into tileImages.
     */
    private void loadTileImages() {
        int i;
        // A new 100-slot array replaces the old one on every map load.
        game.menuScreen.world.tileImages = new Image[100];
        // Sized to the total row count of the four layers. Example: back 3, mid 2, animated 0,
        // front 4 gives 9 slots.
        int[] myBuildSpriteIndices = new int[game.menuScreen.world.backLayer.length + game.menuScreen.world.midLayer.length + game.menuScreen.world.animatedLayer.length + game.menuScreen.world.frontLayer.length];

        /** 构建spr数组 **/
        for (i = 0; i < game.menuScreen.world.backLayer.length; i++) {
            myBuildSpriteIndices[i] = game.menuScreen.world.backLayer[i][2];
        }

        for (i = 0; i < game.menuScreen.world.midLayer.length; i++) {
            // Mid rows follow the back rows. With 3 back rows, mid row 0 lands at index 3.
            myBuildSpriteIndices[i + game.menuScreen.world.backLayer.length] = game.menuScreen.world.midLayer[i][2];
        }

        for (i = 0; i < game.menuScreen.world.animatedLayer.length; i++) {
            // Animated rows are offset by the back and mid counts together.
            myBuildSpriteIndices[i + game.menuScreen.world.backLayer.length + game.menuScreen.world.midLayer.length] = game.menuScreen.world.animatedLayer[i][2];
        }

        for (i = 0; i < game.menuScreen.world.frontLayer.length; i++) {
            // Front rows come last, after the three earlier layers.
            myBuildSpriteIndices[i + game.menuScreen.world.backLayer.length + game.menuScreen.world.midLayer.length + game.menuScreen.world.animatedLayer.length] = game.menuScreen.world.frontLayer[i][2];
        }
        /** 构建spr数组 **/
        loadImages(game.menuScreen.world.tileImages, myBuildSpriteIndices, "jianzhu");
    }

    /**
     * Parses portal.bin and builds a Portal for each definition of type 9. Each portal's fields
     * are filled from the parsed arrays at the index given by its id.
     */
    private void buildPortals() {
        byte[] kinds = null;
        int[] targetMaps = null;
        int[] dialogIds = null;
        int[] targetXs = null;
        int[] targetYs = null;
        int[] unlockSteps = null;
        int[] unlockedMaps = null;
        int[] requiredSteps = null;
        byte[] directions = null;
        byte[] musicIds = null;
        byte[] backgroundIds = null;
        byte[] foregroundIds = null;
        // Each record is a byte kind, seven ints (target map, dialog id, x, y, unlock step,
        // unlocked map, required step), then four bytes (direction, music, background,
        // foreground): 33 bytes per record.
        InputStream resourceAsStream = this.getClass().getResourceAsStream("/bin/portal.bin");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            int count;
            // count comes first in the file and sizes all twelve arrays.
            kinds = new byte[count = stream.readInt()];
            targetMaps = new int[count];
            dialogIds = new int[count];
            targetXs = new int[count];
            targetYs = new int[count];
            unlockSteps = new int[count];
            unlockedMaps = new int[count];
            requiredSteps = new int[count];
            directions = new byte[count];
            musicIds = new byte[count];
            backgroundIds = new byte[count];
            foregroundIds = new byte[count];
            for (int i = 0; i < count; i++) {
                kinds[i] = stream.readByte();
                targetMaps[i] = stream.readInt();
                dialogIds[i] = stream.readInt();
                targetXs[i] = stream.readInt();
                targetYs[i] = stream.readInt();
                unlockSteps[i] = stream.readInt();
                unlockedMaps[i] = stream.readInt();
                requiredSteps[i] = stream.readInt();
                directions[i] = stream.readByte();
                musicIds[i] = stream.readByte();
                backgroundIds[i] = stream.readByte();
                foregroundIds[i] = stream.readByte();
            }
            stream.close();
            resourceAsStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        game.menuScreen.world.portals.removeAllElements();
        // The dialog table is loaded once per call and shared by every portal built in the loop.
        int[][] dialogTable = TextMeasurer.getInstance().loadTextTable("bin/dialo");
        for (int i = 0; i < game.menuScreen.world.objectDefs.length; i++) {
            if (game.menuScreen.world.objectDefs[i].type == 9) {
                // Portals are matched by kind, not by id, so two portals of the same kind share
                // the sprite of the first one built.
                Portal existing = findPortalByResource((short) kinds[game.menuScreen.world.objectDefs[i].id]);
                Portal portal;
                if (existing != null) {
                    // The reuse constructor gets no kind argument. resourceId is set from kinds
                    // just below for both branches.
                    portal = new Portal(existing.sprite, game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height);
                } else {
                    portal = new Portal(game.menuScreen.world.objectDefs[i].id, game.menuScreen.world.objectDefs[i].level, game.menuScreen.world.objectDefs[i].x, game.menuScreen.world.objectDefs[i].y, game.menuScreen.world.objectDefs[i].width, game.menuScreen.world.objectDefs[i].height, kinds[game.menuScreen.world.objectDefs[i].id]);
                }
                System.out.println(new StringBuffer("传送门ID：").append(portal.id).toString());
                // From here on portal.id is used as the index into every parsed array, so it must
                // be below count.
                portal.resourceId = kinds[portal.id];
                portal.targetMapId = targetMaps[portal.id];
                portal.dialogId = dialogIds[portal.id];
                portal.targetX = targetXs[portal.id];
                portal.targetY = targetYs[portal.id];
                portal.altUnlockStep = unlockSteps[portal.id];
                portal.altTargetMapId = unlockedMaps[portal.id];
                portal.requiredStep = requiredSteps[portal.id];
                portal.entryFacing = directions[portal.id];
                portal.musicId = musicIds[portal.id];
                portal.backgroundId = backgroundIds[portal.id];
                portal.foregroundId = foregroundIds[portal.id];
                // Each portal keeps its own copy of its dialog line
                portal.messages = new int[1][];
                // dialogId from the file selects the row in dialogTable, so it must be a valid row
                // index.
                portal.messages[0] = new int[dialogTable[portal.dialogId].length];
                System.arraycopy(dialogTable[portal.dialogId], 0, portal.messages[0], 0, dialogTable[portal.dialogId].length);
                game.menuScreen.world.portals.addElement(portal);
            }
        }
    }

    /**
     * Builds a Mover for each definition of type 1, restores its active flag, and copies its
     * dialog rows from up to two ranges in Scene.npcTexts.
     */
    private void buildMerchants() {
        game.menuScreen.world.merchants.removeAllElements();

        // Iterate through all entities looking for type==1
        for (int idx = 0; idx < game.menuScreen.world.objectDefs.length; idx++) {
            if (game.menuScreen.world.objectDefs[idx].type == 1) {
                // Try to reuse an existing Mover for the same model
                short merchantId = game.menuScreen.world.objectDefs[idx].id;

                Mover existingMover = null;
                if (game.menuScreen.world.merchants.size() > 0) {
                    for (int idx2 = 0; idx2 < game.menuScreen.world.merchants.size(); idx2++) {
                        Mover candidateMover = (Mover) game.menuScreen.world.merchants.elementAt(idx2);
                        // Matches on the same id or on an equal Chest.models entry, so different
                        // ids with one model share a sprite.
                        if (candidateMover.id == merchantId || Chest.models[candidateMover.id] == Chest.models[merchantId]) {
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

                // Load the current state
                if (Scene.merchantStates.size() > 0) {
                    for (int idx2 = 0; idx2 < Scene.merchantStates.size(); idx2++) {
                        int[] stateInfo = (int[]) Scene.merchantStates.elementAt(idx2);
                        // merchantStates records are {mapId, id, active flag}. The last matching
                        // record sets active.
                        if (stateInfo[0] == mapId && (byte) stateInfo[1] == mover.id) {
                            if (stateInfo[2] == 1) {
                                mover.active = true;
                            } else {
                                mover.active = false;
                            }
                        }
                    }
                }

                // Copy the dialogue lines of both ranges
                int[][] dialogLines = Scene.npcTexts;
                int lineCount = 0;
                // A start of -1 marks a range as absent. With both absent, lineCount stays 0 and
                // textRows is empty.
                if (Chest.startA[mover.id] >= 0 && Chest.startB[mover.id] >= 0) {
                    // Both ranges present, example startA 2, endA 4, startB 10, endB 11: 3 + 2 = 5
                    // rows.
                    lineCount = (Chest.endA[mover.id] - Chest.startA[mover.id]) + 1 + Chest.endB[mover.id] - Chest.startB[mover.id] + 1;
                } else if (Chest.startA[mover.id] >= 0 && Chest.startB[mover.id] == -1) {
                    lineCount = Chest.endA[mover.id] - Chest.startA[mover.id] + 1;
                } else if (Chest.startA[mover.id] == -1 && Chest.startB[mover.id] >= 0) {
                    lineCount = Chest.endB[mover.id] - Chest.startB[mover.id] + 1;
                }

                // Every slot is filled below only when lineCount matches the two copy loops.
                mover.textRows = new int[lineCount][];

                int idx2 = 0;
                if (Chest.startA[mover.id] >= 0) {
                    // idx2 is the length of range A, so range B's rows start right after it. In
                    // the example, B goes to slots 3 and 4.
                    idx2 = Chest.endA[mover.id] - Chest.startA[mover.id] + 1;
                    for (int row = Chest.startA[mover.id]; row <= Chest.endA[mover.id]; row++) {
                        mover.textRows[row - Chest.startA[mover.id]] = new int[dialogLines[row].length];
                        System.arraycopy(dialogLines[row], 0, mover.textRows[row - Chest.startA[mover.id]], 0, dialogLines[row].length);
                    }
                }

                if (Chest.startB[mover.id] >= 0) {
                    for (int row = Chest.startB[mover.id]; row <= Chest.endB[mover.id]; row++) {
                        // Row startB maps to slot idx2. When range A is absent, idx2 stays 0 and B
                        // starts at slot 0.
                        mover.textRows[row - Chest.startB[mover.id] + idx2] = new int[dialogLines[row].length];
                        System.arraycopy(dialogLines[row], 0, mover.textRows[row - Chest.startB[mover.id] + idx2], 0, dialogLines[row].length);
                    }
                }

                game.menuScreen.world.merchants.addElement(mover);
            }
        }
    }

    /**
     * Builds an NPC (a Hazard) for each definition of type 0. It reuses a matching sprite,
     * restores saved state, then copies its dialog rows.
     */
    private void buildNpcs() {
        Hazard template = null;
        game.menuScreen.world.npcs.removeAllElements();
        for (int idx = 0; idx < game.menuScreen.world.objectDefs.length; idx++) {
            if (game.menuScreen.world.objectDefs[idx].type == 0) {
                // 判断是否重复使用同一种动画
                template = findMatchingHazard(game.menuScreen.world.objectDefs[idx].id);
                Hazard npc = null;
                if (template != null) {
                    npc = new Hazard(template.sprite, game.menuScreen.world.objectDefs[idx].id, game.menuScreen.world.objectDefs[idx].level, game.menuScreen.world.objectDefs[idx].x, game.menuScreen.world.objectDefs[idx].y, game.menuScreen.world.objectDefs[idx].width, game.menuScreen.world.objectDefs[idx].height);
                } else {
                    npc = new Hazard(game.menuScreen.world.objectDefs[idx].id, game.menuScreen.world.objectDefs[idx].level, game.menuScreen.world.objectDefs[idx].x, game.menuScreen.world.objectDefs[idx].y, game.menuScreen.world.objectDefs[idx].width, game.menuScreen.world.objectDefs[idx].height);
                }
                // 设置动画帧（初始化）
                applyState(npc);
                // copyDialogLines runs after applyState, so the frame rows are copied whatever saved
                // state was applied.
                copyDialogLines(npc, Scene.npcTexts);
                // Added after findMatchingHazard has run, so an NPC never matches itself; it can
                // only match NPCs placed earlier.
                game.menuScreen.world.npcs.addElement(npc);
            }
        }
    }

    /**
     * The loading images and the progress sprite are kept, because this method is empty.
     */
    public final void releaseStateAssets() {}

    /**
     * Empty, so tick's own call at count 50 and switchScreen's call when leaving this scene
     * release nothing.
     */
    public final void onLeave() {}

    public final void handleKeyRelease() {}

    public final void onDestroy() {}
}
