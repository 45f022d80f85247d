/*
 * JUnit tests that start a new game through TestGame, drive it with key codes and frame steps, and
 * then read and set the play screen's world, hero, enemies and bosses directly. The start() helper
 * gets past the opening dialogue into play state 0. The hold() helper presses a key for a run of
 * frames. The faceEnemy() helper keeps one enemy and puts the hero beside it, so that fire presses
 * land. Many tests raise the hero's hp to 100000 so enemy hits cannot end a run before the
 * asserted event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Moving, fighting, skills, potions, enemies, the boss and death, played through GameView. */
public class FightTest {

    /**
     * Set fresh by start() in every test, so no test sees another's game.
     */
    private TestGame game;
    private GameMenuScreen play;
    private Hero hero;

    /** A new game, its opening dialogue ended, play running in state 0 on map 0. */
    private void start() throws Exception {
        game = TestGame.newGame();
        play = game.view.menuScreen;
        // Up to 60 rounds: fire (53) with 10 frames advances the dialogue. Once state 0 is seen
        // with the hero's x moved off 0, 30 more frames and a recheck make sure play did not leave
        // state 0 again.
        for (int i = 0; i < 60; i++) {
            if (play.state == 0 && play.world.player.x != 0) {
                game.frames(30);
                if (play.state == 0) {
                    break;
                }
            } else {
                game.key(53);
                game.frames(10);
            }
        }
        // Fails the test if 60 rounds never reached play.
        assertEquals(0, play.state);
        hero = play.world.player;
    }

    /**
     * Press, run the given frames, release, then one frame with the key up so the release is
     * handled before the caller reads any state.
     */
    private void hold(int key, int frames) {
        game.view.keyPressed(key);
        game.frames(frames);
        game.view.keyReleased(key);
        game.frames(1);
    }

    private Enemy enemy(int i) {
        return (Enemy) play.world.enemies.elementAt(i);
    }

    /** Only enemy i stays, at (330, 256); the hero stands left of it, facing it. */
    private Enemy faceEnemy(int i) {
        // Other enemies are marked dead with the death time set to now, so their respawn wait
        // starts at this moment.
        for (int j = 0; j < play.world.enemies.size(); j++) {
            if (j != i) {
                enemy(j).dead = true;
                enemy(j).deathTime = System.currentTimeMillis();
            }
        }
        Enemy e = enemy(i);
        e.x = 330;
        e.y = 256;
        // 24 px left at the enemy's own y and facing right is the spacing the combo tests rely on
        // to land hits; clampCamera then places the view around the hero.
        hero.setPosition(e.x - 24, e.y);
        hero.setFacing(Constants.FACE_RIGHT);
        play.world.clampCamera(hero.x, hero.y);
        return e;
    }

    @Test
    public void arrowsWalkTheHeroUntilAWallAndTheCameraFollows() throws Exception {
        start();
        // Key -3 walks left and -4 right, while -1 walks up and -2 down. The 5 extra frames prove
        // the wall stops the hero.
        hold(-3, 30);
        int wallX = hero.x;
        assertEquals(0, hero.state);
        hold(-3, 5);
        assertEquals(wallX, hero.x);
        assertTrue(wallX < 48);
        hold(-1, 30);
        assertEquals(200, hero.y); // the wall rows end at y 160, the hero is 40 high
        hold(-2, 15);
        // A 60 px move from y 200 during the 15 held frames.
        assertEquals(260, hero.y);
        hold(-4, 40);
        assertTrue(hero.x > 150);
        // Past x 150 the camera keeps the hero 120 px from the view's left edge.
        assertEquals(hero.x - 120, play.world.cameraX);
    }

    @Test
    public void fireCombosHurtKnockBackAndKillAnEnemyForItsRewardsAndALevel() throws Exception {
        start();
        Enemy e = faceEnemy(0);
        hero.hp = hero.maxHp = 100000;
        // One exp short of the next level, so the kill's exp reward brings the level-up.
        hero.expEarned = hero.expToNextLevel - 1;
        int coins = hero.coins;
        int x = e.x;
        // Fire at most 10 times, stopping at the first press that takes hp off.
        for (int i = 0; i < 10 && ((Actor) e).hp == e.maxHp; i++) {
            game.key(53);
        }
        assertEquals(9, hero.state);
        assertTrue(((Actor) e).hp < e.maxHp);
        // State 4 with a larger x means the enemy was knocked back to the right, away from the
        // hero.
        assertTrue(e.state == 4 && e.x > x);
        for (int i = 0; i < 300 && !e.dead; i++) {
            // The hero is placed again before each press because knockback keeps moving the enemy
            // away.
            hero.setPosition(e.x - 24, e.y);
            game.key(53);
        }
        assertTrue(e.dead);
        assertEquals(coins + 5, hero.coins);
        assertEquals(2, hero.currentLevel);
        assertEquals(0, hero.expEarned);
        assertEquals(Combat.expForLevel((byte) 2), hero.expToNextLevel);
        assertEquals(100000 + 50, hero.maxHp); // the hp growth
        assertEquals(hero.maxHp, hero.hp);
    }

    @Test
    public void skillKeysCostMpHitByTheSkillTableAndAreRefusedWithANoticeWhenMpIsShort() throws Exception {
        start();
        hero.mp = 7; // skill 1 costs 8
        // Cleared so the last message is the refusal notice, whose first int is 3.
        play.messages.removeAllElements();
        game.key(51);
        assertEquals(0, hero.state);
        assertEquals(7, hero.mp);
        assertEquals(3, ((int[]) play.messages.lastElement())[0]);
        hero.mp = hero.maxMp = 100;
        game.key(55); // 7 is closed before story step 139
        assertEquals(0, hero.state);
        assertEquals(100, hero.mp);

        Enemy e = faceEnemy(0);
        e.maxHp = ((Actor) e).hp = 10000;
        // Key 49 costs 5 mp, from 100 down to 95.
        game.key(49);
        assertEquals(10, hero.state);
        assertEquals(100 - 5, hero.mp);
        game.frames(30);
        int hit = hero.attack + 10 - ((Actor) e).defense; // skill 0: attack + 10
        // Over 30 frames the skill may hit more than once, so the hp lost must be a positive whole
        // multiple of one hit.
        assertTrue(10000 - ((Actor) e).hp >= hit && (10000 - ((Actor) e).hp) % hit == 0);

        // 9 opens with story step 179 and uses the fourth skill (attack + 20, 15 mp)
        e = faceEnemy(0);
        ((Actor) e).hp = 10000;
        int step = Scene.mainScript.stepIndex;
        // The step is set back before the release and the frame that follows it.
        Scene.mainScript.stepIndex = 179; // only while the key is handled: the story is still at its start
        game.view.keyPressed(57);
        Scene.mainScript.stepIndex = step;
        game.view.keyReleased(57);
        game.frames(1);
        // Key 57 starts state 27 and spends 15 of the 95 mp left.
        assertEquals(27, hero.state);
        assertEquals(95 - 15, hero.mp);
        game.frames(30);
        hit = hero.attack + 20 - ((Actor) e).defense;
        assertTrue(10000 - ((Actor) e).hp >= hit && (10000 - ((Actor) e).hp) % hit == 0);
    }

    @Test
    public void potionKeysRestoreUpToTheMaximumAndUseOnePotion() throws Exception {
        start();
        // The two item 0 potions stack into one entry of count 2, and item 1 is a separate entry.
        play.addItem(new Item(0));
        play.addItem(new Item(0));
        play.addItem(new Item(1));
        hero.hp = hero.maxHp - 10;
        game.key(42);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(1, ((Item) play.inventory.elementAt(0)).count);
        hero.maxHp = 100;
        hero.hp = 1;
        game.key(42);
        // With maxHp 100, 1 + hpBonus 50 gives 51.
        assertEquals(51, hero.hp);
        hero.hp = 1;
        game.key(42); // none left
        assertEquals(1, hero.hp);

        hero.mp = 0;
        game.key(35);
        assertEquals(hero.maxMp, hero.mp); // 30 restored, capped at the maximum
        // Both entries are gone once their counts reach zero.
        assertEquals(0, play.inventory.size());
        hero.mp = 0;
        game.key(35);
        assertEquals(0, hero.mp);
    }

    @Test
    public void enemiesWakeNearTheHeroChaseAndAttackAlsoWithShots() throws Exception {
        start();
        game.frames(10);
        // Neither enemy is engaged until the hero comes near.
        assertFalse(enemy(0).engaged); // out of view and far away
        assertFalse(enemy(1).engaged);
        hero.hp = hero.maxHp = 100000;
        hero.setPosition(250, 256);
        play.world.clampCamera(hero.x, hero.y);
        game.frames(1);
        assertTrue(enemy(0).engaged && enemy(1).engaged);
        int startX = enemy(0).x;
        boolean shot = false;
        // Up to 400 frames, until the hero has been hurt and at least one enemy shot has been
        // seen.
        for (int i = 0; i < 400 && (hero.hp == hero.maxHp || !shot); i++) {
            game.frames(1);
            shot |= play.world.enemyShots.size() > 0; // enemy 1 is ranged (map level 1)
        }
        assertTrue(enemy(0).x < startX);
        assertTrue(shot);
        assertTrue(hero.hp < hero.maxHp);
    }

    @Test
    public void aNewHeroBeatsBothEnemiesOfMapZeroWithTheComboAndAPotion() throws Exception {
        start();
        Scene.setBarrierSequence(0, 0, 1); // the story opens the barrier before them
        // fought without the merchant and the portals, which a fire press or a step would open
        play.world.merchants.removeAllElements();
        play.world.portals.removeAllElements();
        play.addItem(new Item(0));
        hero.setPosition(240, 256);
        play.world.clampCamera(hero.x, hero.y);
        boolean[] beaten = new boolean[2];
        // A simple player. It targets the nearest live enemy by x and drinks a potion under 20 hp.
        // Otherwise it lines up vertically when more than 10 px off, walks toward the target when
        // over 40 px away or facing away, and fires when close.
        for (int i = 0; i < 1000 && !(beaten[0] && beaten[1]); i++) {
            assertTrue(hero.hp > 0);
            Enemy target = null;
            for (int j = 0; j < 2; j++) {
                // A kill is recorded as soon as it is seen, since a dead enemy can come back
                // later.
                beaten[j] |= enemy(j).dead;
                if (!enemy(j).dead && (target == null || Math.abs(enemy(j).x - hero.x) < Math.abs(target.x - hero.x))) {
                    target = enemy(j);
                }
            }
            if (target == null) {
                continue;
            }
            int dx = target.x - hero.x, dy = target.y - hero.y;
            if (hero.hp < 20 && play.inventory.size() > 0) {
                game.key(42);
            } else if (Math.abs(dy) > 10) {
                hold(dy < 0 ? -1 : -2, 1);
            } else if (Math.abs(dx) > 40 || (dx < 0) != (hero.facing == Constants.FACE_LEFT)) {
                hold(dx < 0 ? -3 : -4, 1);
            } else {
                game.key(53);
            }
        }
        assertTrue(beaten[0] && beaten[1]);
    }

    @Test
    public void anEnemySwingHurtsTheHeroOnce() throws Exception {
        start();
        Enemy e = faceEnemy(0);
        hero.hp = hero.maxHp = 100000;
        // With no dodge, every swing that reaches the hero shows as an hp drop.
        hero.dodgeRate = 0;
        // a swing is the attack frame of the attack sequence (the third), shown from its start
        int swings = 0, hurts = 0;
        for (int i = 0; i < 300; i++) {
            int hp = hero.hp, frame = e.sprite.getFrame();
            game.frames(1);
            // A swing starts when the enemy in state 2 enters frame 2 from another frame; the hurt
            // count restarts there.
            if (e.state == 2 && e.sprite.getFrame() == 2 && frame != 2) {
                swings++;
                hurts = 0;
            }
            if (hero.hp < hp) {
                hurts++;
            }
            // At most one hp drop per swing.
            assertTrue(hurts <= 1);
        }
        assertTrue(swings > 2);
    }

    @Test
    public void aDeadEnemyComesBackAfterItsRespawnTimeUnlessTheMapIsCleared() throws Exception {
        start();
        Enemy e = enemy(0);
        ((Actor) e).hp = 0;
        e.x = 400;
        e.dead = true;
        // The death lies 60 s short of the respawn time, so the enemy stays dead.
        e.deathTime = System.currentTimeMillis() - Constants.RESPAWN_MS + 60000;
        game.frames(2);
        assertTrue(e.dead);
        e.deathTime = System.currentTimeMillis() - Constants.RESPAWN_MS;
        // The full respawn time has now passed, but the map is cleared, so the enemy stays dead.
        Scene.mapCleared = true;
        game.frames(2);
        assertTrue(e.dead);
        Scene.mapCleared = false;
        game.frames(1);
        assertFalse(e.dead);
        assertEquals(e.maxHp, ((Actor) e).hp);
        // It comes back at full hp in the middle of its area, not at the x 400 it died at.
        assertEquals(e.areaX + e.areaW / 2, e.x);
    }

    @Test
    public void mpComesBackEveryFiveSecondsUpToTheMaximum() throws Exception {
        start();
        hero.mp = 0;
        // Backdating by 5000 ms makes the next frame regenerate 5 mp; the frame after adds nothing
        // because the timer restarts.
        play.world.lastRegenTime = System.currentTimeMillis() - 5000;
        game.frames(1);
        assertEquals(5, hero.mp);
        game.frames(1);
        assertEquals(5, hero.mp);
        hero.mp = hero.maxMp - 1;
        play.world.lastRegenTime = System.currentTimeMillis() - 5000;
        game.frames(1);
        // maxMp - 1 + 5 is capped at maxMp.
        assertEquals(hero.maxMp, hero.mp);
    }

    @Test
    public void theBossOnMapOneWakesFightsDiesAndStaysDefeatedAfterAReload() throws Exception {
        start();
        hero.hp = hero.maxHp = 100000;
        loadMap(1);
        Boss boss = (Boss) play.world.bosses.elementAt(0);
        assertFalse(boss.chasing);
        // 60 px left of the boss, waiting up to 1000 frames for it to start chasing and land a
        // hit.
        hero.setPosition(boss.x - 60, boss.y);
        play.world.clampCamera(hero.x, hero.y);
        for (int i = 0; i < 1000 && hero.hp == hero.maxHp; i++) {
            game.frames(1);
        }
        assertTrue(boss.chasing);
        assertTrue(hero.hp < hero.maxHp);
        ((Actor) boss).hp = 2;
        for (int i = 0; i < 300 && boss.hp > 0; i++) {
            hero.setPosition(boss.x - 24, boss.y);
            hero.setFacing(Constants.FACE_RIGHT);
            game.key(53);
        }
        assertEquals(6, boss.state); // the hit that takes the last hp kills at once
        game.frames(30);
        assertTrue(boss.defeated);
        assertEquals(3, ((Item) play.inventory.elementAt(0)).id); // its first drop has chance 100
        loadMap(0);
        // Loading another map and coming back must keep the defeated flag.
        loadMap(1);
        assertTrue(((Boss) play.world.bosses.elementAt(0)).defeated);
    }

    private void loadMap(int id) {
        // The map id and entry point are static fields read when the loading scene switches back
        // to play.
        Scene.mapId = id;
        Scene.entryX = 48;
        Scene.entryY = 280;
        Scene.game.loadingScene.switchScreen(play, (byte) 3, (byte) 0);
        game.runUntilScene(play);
        game.frames(5);
        assertEquals(id, Scene.mapId);
    }

    @Test
    public void theHeroDiesAtZeroHpThenState99ThenTheTitle() throws Exception {
        start();
        // Damage past the remaining hp stops hp at 0 and puts the hero in state 7.
        hero.applyDamage(hero.hp + 5, false);
        assertEquals(0, hero.hp);
        assertEquals(7, hero.state);
        for (int i = 0; i < 100 && play.state != 99; i++) {
            game.frames(1);
        }
        assertEquals(99, play.state);
        // the black wipe widens from the left until it covers the screen
        game.frames(4);
        // Pixel value 0 is black: after 4 frames x 10 is covered and x 230 is not, and 8 frames
        // later x 230 is covered too.
        assertEquals(0, game.pixel(10, 150));
        assertTrue(game.pixel(230, 150) != 0);
        game.frames(8);
        assertEquals(0, game.pixel(230, 150));
        game.runUntilScene(game.view.mainScene);
        assertSame(game.view.mainScene, game.view.currentScene);
    }

    /**
     * The timeout fails the test if updateWorld does not return.
     */
    @Test(timeout = 20000)
    public void aLethalEnemyShotWithAnotherBehindItLeavesTheWorldUpdateWithTheHeroDying() throws Exception {
        start();
        Enemy e = enemy(1);
        for (int i = 0; i < 2; i++) {
            // Two shots at the hero's own position, each dealing the hero's full hp.
            Projectile shot = new Projectile(e.projectileType, e.facing, hero.x, hero.y, e.projectileFrame);
            shot.damage = hero.hp;
            play.world.enemyShots.addElement(shot);
        }
        play.world.updateWorld();
        assertEquals(7, hero.state);
        assertEquals(1, play.world.enemyShots.size()); // the second shot is let be
    }

    @Test
    public void damageRules() throws Exception {
        start();
        Actor e = enemy(0);
        hero.attack = 10;
        hero.magicAttack = 20;
        hero.hitRate = 0;
        e.dodgeRate = 0;
        e.defense = 4;
        e.magicDefense = 3;
        // Physical damage is 10 attack - 4 defense = 6.
        assertEquals(6, Combat.damage(false, hero, e));
        assertEquals(12, Combat.damage(true, hero, e));
        e.defense = 50;
        assertEquals(1, Combat.damage(false, hero, e)); // at least 1
        e.dodgeRate = 100;
        assertEquals(0, Combat.damage(false, hero, e)); // always dodged
        // 10 + 5 - 50 is below 1, so it gives the minimum of 1; with defense 4, 10 + 5 - 4 = 11.
        assertEquals(1, Combat.attackDamage(5, hero, e));
        e.defense = 4;
        assertEquals(11, Combat.attackDamage(5, hero, e));
        assertEquals(20 * 150 / 100 - 3, Combat.magicDamage(150, hero, e));
        // Fixed damage ignores defense.
        assertEquals(40, Combat.fixedDamage(40, hero, e));
        hero.critRate = 100;
        assertTrue(Combat.isCritical(hero, e));
        hero.critRate = 0;
        assertFalse(Combat.isCritical(hero, e));
    }
}
