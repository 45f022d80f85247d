package unnamed;

/**
 * The title scene. State 50 asks once whether sound is on (left soft key yes, right soft key no),
 * then the loading scene brings the title menu up in state 1. The menu offers new game, continue
 * (only with a save), sound on/off, more games and quit; cursor is the menu cursor. Texts are rows
 * of the tip table.
 */
public final class MainScene extends Scene {
    private byte[] entries;

    public final void prepareState(byte newState) {
        if (newState == 50) {
            // Two regions in the bottom corners of the 240x320 screen, over the yes and no
            // captions.
            game.touchRegions = new Region[2];
            game.touchRegions[0] = new Region(0, 290, 40, 30);
            game.touchRegions[1] = new Region(200, 290, 40, 30);
        } else if (newState == 1) {
            // Continue (1) is listed only when a save exists. The list order is also the region
            // and cursor order.
            entries = SaveData.hasSave() ? new byte[]{0, 1, 2, 3, 4} : new byte[]{0, 2, 3, 4};
            game.touchRegions = new Region[entries.length];
            for (int i = 0; i < entries.length; i++) {
                // One 120x24 region per entry, 30 pixels apart, the same boxes that draw fills.
                game.touchRegions[i] = new Region(60, 140 + i * 30, 120, 24);
            }
        }
    }

    public final void initState(byte newState) {
        // Music starts on entering the menu only if sound was chosen in state 50.
        if (newState == 1 && game.musicEnabled) {
            game.startMusic();
        }
    }

    public final void loadStateAssets(byte newState) {
        state = newState;
    }

    public final void releaseStateAssets() {}

    public final void onLeave() {}

    public final void tick() {}

    public final void draw() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (state == 50) {
            TextMeasurer.getInstance().drawText(graphics, tips[40], 120, 140, 0xfdfef9, 0x9a6845, 17, 1);
            TextMeasurer.getInstance().drawText(graphics, tips[1], 5, 300, 0xfdfef9, 0x9a6845, 20, 1);
            // The right caption starts two line heights from the right edge.
            TextMeasurer.getInstance().drawText(graphics, tips[2], 240 - (Constants.lineHeight << 1), 300, 0xfdfef9, 0x9a6845, 20, 1);
        } else if (state == 1) {
            graphics.setColor(0x9a6845);
            graphics.fillRect(40, 40, 160, 60);
            for (int i = 0; i < entries.length; i++) {
                // The highlight follows cursor, an index into entries, not an entry code.
                graphics.setColor(i == cursor ? 0xbc00 : 0x303946);
                graphics.fillRect(60, 140 + i * 30, 120, 24);
                TextMeasurer.getInstance().drawText(graphics, tips[label(entries[i])], 120, 144 + i * 30, 0xfdfef9, 0x9a6845, 17, 1);
            }
        }
    }

    public final void handleKeyPress() {
        if (state == 50) {
            // -6 and 53 both mean yes and -7 means no. Any other key returns early, so keyCode is
            // not cleared.
            if (keyCode == -6 || keyCode == 53) {
                game.musicEnabled = true;
            } else if (keyCode == -7) {
                game.musicEnabled = false;
            } else {
                return;
            }
            game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
        } else if (state == 1) {
            if (keyCode == 50) {
                // Wraps upward: with four entries, cursor 0 goes to 3.
                cursor = (cursor + entries.length - 1) % entries.length;
            } else if (keyCode == 56) {
                cursor = (cursor + 1) % entries.length;
            } else if (keyCode == -6 || keyCode == 53) {
                select(entries[cursor]);
            }
        }
        // Clears the key so the same press is not handled twice.
        keyCode = -99;
    }

    private void select(byte item) {
        switch (item) {
            case 0:
                game.menuScreen.resetState();
                break;
            case 1:
                game.menuScreen.resetState();
                // The save is loaded after resetState, so it is applied over a fresh level 1 hero.
                SaveData.load();
                break;
            case 2:
                // Toggling sound stays on the title menu; label shows the new caption on the next
                // draw.
                if (!game.musicEnabled) {
                    game.musicEnabled = true;
                    game.playMusic(-1);
                    game.startMusic();
                } else {
                    game.musicEnabled = false;
                    game.musicPlayer.stop();
                }
                return;
            case 3:
                game.openWebPage();
                return;
            default:
                game.exitGame();
                return;
        }
        // Only new game and continue leave the title scene.
        game.menuScreen.coverMode = 0;
        game.menuScreen.fadeStep = 0;
        game.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
    }

    private int label(byte item) {
        if (item == 2) {
            return game.musicEnabled ? 5 : 6;
        }
        // Tip rows: new game 3, continue 4, sound 5 or 6, more games 7, quit 8.
        return item < 2 ? 3 + item : 4 + item;
    }

    /**
     * Readies the menu screen for a fresh game: a world, a new level 1 hero and the main story
     * script. GameMenuScreen.resetState calls it, so a loaded save is applied on top of this.
     * The hero's per-level growth (the order advanceLevel adds them in): hp, mp, attack, defense,
     * speed, magic attack, hit, dodge, critical.
     */
    public final void reset() {
        if (game.menuScreen.world == null) {
            game.menuScreen.world = new GameWorld();
        }
        // The world must exist before the hero is put in it. The growth values are set before
        // advanceLevel adds them.
        Hero hero = new Hero((byte) 0);
        hero.textRows = TextMeasurer.getInstance().loadTextTable("bin/hero");
        hero.hpPerLevel = 50;
        hero.mpPerLevel = 20;
        hero.attackPerLevel = 5;
        hero.defensePerLevel = 3;
        hero.speedPerLevel = 1;
        hero.magicAttackPerLevel = 4;
        hero.hitRatePerLevel = 1;
        hero.dodgeRatePerLevel = 1;
        hero.critRatePerLevel = 1;
        // skill.bin rows of the skill keys 1, 3, 7, 9; mp regained every 5 s
        hero.skillIndices = new int[] {0, 1, 2, 3};
        hero.mpRegen = 5;
        game.menuScreen.world.player = hero;
        game.menuScreen.advanceLevel((byte) 1);
        Scene.mainScript.loadMain();
    }

    public final void handleKeyRelease() {}

    public final void handlePointerPress() {
        for (int i = 0; game.touchRegions != null && i < game.touchRegions.length; i++) {
            if (game.touchRegions[i].containsPoint(pointerX, pointerY)) {
                if (state == 50) {
                    // Region 0 acts as the left soft key and region 1 as the right soft key.
                    keyCode = i == 0 ? -6 : -7;
                } else {
                    // The touched region index is the entry index, so a tap selects and confirms
                    // at once.
                    cursor = i;
                    keyCode = 53;
                }
                handleKeyPress();
                return;
            }
        }
    }

    public final void handlePointerRelease() {}
}
