package unnamed;

/**
 * The title scene. State 50 asks once whether sound is on (left soft key yes, right soft key no),
 * then the loading scene brings the title menu up in state 1. The menu offers new game, continue
 * (only with a save), sound on/off, more games and quit; cursor is the menu cursor. Texts are rows
 * of the tip table.
 */
public final class MainScene extends Scene {
    private byte[] items;

    public final void onKeyDown(byte key) {
        if (key == 50) {
            game.sprites = new Region[2];
            game.sprites[0] = new Region(0, 290, 40, 30);
            game.sprites[1] = new Region(200, 290, 40, 30);
        } else if (key == 1) {
            items = SaveData.hasSave() ? new byte[]{0, 1, 2, 3, 4} : new byte[]{0, 2, 3, 4};
            game.sprites = new Region[items.length];
            for (int i = 0; i < items.length; i++) {
                game.sprites[i] = new Region(60, 140 + i * 30, 120, 24);
            }
        }
    }

    public final void onKeyUp(byte key) {
        if (key == 1 && game.musicStarted) {
            game.startMusic();
        }
    }

    public final void onKeyRepeat(byte key) {
        state = key;
    }

    public final void paint() {}

    public final void onPause() {}

    public final void onExit() {}

    public final void onEnter() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (state == 50) {
            TextMeasurer.getInstance().drawText(graphics, digitFrames[40], 120, 140, 0xfdfef9, 0x9a6845, 17, 1);
            TextMeasurer.getInstance().drawText(graphics, digitFrames[1], 5, 300, 0xfdfef9, 0x9a6845, 20, 1);
            TextMeasurer.getInstance().drawText(graphics, digitFrames[2], 240 - (Constants.lineHeight << 1), 300, 0xfdfef9, 0x9a6845, 20, 1);
        } else if (state == 1) {
            graphics.setColor(0x9a6845);
            graphics.fillRect(40, 40, 160, 60);
            for (int i = 0; i < items.length; i++) {
                graphics.setColor(i == cursor ? 0xbc00 : 0x303946);
                graphics.fillRect(60, 140 + i * 30, 120, 24);
                TextMeasurer.getInstance().drawText(graphics, digitFrames[label(items[i])], 120, 144 + i * 30, 0xfdfef9, 0x9a6845, 17, 1);
            }
        }
    }

    public final void update() {
        if (state == 50) {
            if (keyCode == -6 || keyCode == 53) {
                game.musicStarted = true;
            } else if (keyCode == -7) {
                game.musicStarted = false;
            } else {
                return;
            }
            game.battleScene.switchScreen(this, (byte) 2, (byte) 1);
        } else if (state == 1) {
            if (keyCode == 50) {
                cursor = (cursor + items.length - 1) % items.length;
            } else if (keyCode == 56) {
                cursor = (cursor + 1) % items.length;
            } else if (keyCode == -6 || keyCode == 53) {
                select(items[cursor]);
            }
        }
        keyCode = -99;
    }

    private void select(byte item) {
        switch (item) {
            case 0:
                game.shopScene.resetState();
                break;
            case 1:
                game.shopScene.resetState();
                SaveData.load();
                break;
            case 2:
                if (!game.musicStarted) {
                    game.musicStarted = true;
                    game.playMusic(-1);
                    game.startMusic();
                } else {
                    game.musicStarted = false;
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
        game.shopScene.phase = 0;
        game.shopScene.counter2 = 0;
        game.battleScene.switchScreen(this, (byte) 3, (byte) 104);
    }

    private int label(byte item) {
        if (item == 2) {
            return game.musicStarted ? 5 : 6;
        }
        return item < 2 ? 3 + item : 4 + item;
    }

    /**
     * Readies the menu screen for a fresh game: a world, a new level 1 hero and the main story
     * script. GameMenuScreen.resetState calls it, so a loaded save is applied on top of this.
     * The hero's per-level growth (the order advanceLevel adds them in): hp, mp, attack, defense,
     * speed, magic attack, hit, dodge, critical.
     */
    public final void reset() {
        if (game.shopScene.world == null) {
            game.shopScene.world = new GameWorld();
        }
        Hero hero = new Hero((byte) 0);
        hero.frameTable = TextMeasurer.getInstance().loadTextTable("bin/hero");
        hero.rage = 50;
        hero.moveSpeed = 20;
        hero.maxHpGrowth = 5;
        hero.attackPower = 3;
        hero.defenseGrowth = 1;
        hero.speedGrowth = 4;
        hero.level = 1;
        hero.experience = 1;
        hero.gold = 1;
        // skill.bin rows of the skill keys 1, 3, 7, 9; mp regained every 5 s
        hero.skillIndices = new int[] {0, 1, 2, 3};
        hero.mpRegen = 5;
        game.shopScene.world.player = hero;
        game.shopScene.advanceLevel((byte) 1);
        Scene.dialog.loadMain();
    }

    public final void onResume() {}

    public final void onHide() {
        for (int i = 0; game.sprites != null && i < game.sprites.length; i++) {
            if (game.sprites[i].containsPoint(viewWidth, viewHeight)) {
                if (state == 50) {
                    keyCode = i == 0 ? -6 : -7;
                } else {
                    cursor = i;
                    keyCode = 53;
                }
                update();
                return;
            }
        }
    }

    public final void onShow() {}
}
