package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class WorldTest {

    /**
     * Every element must be a Hazard, or the cast throws.
     */
    private static int countHazards(Vector v, int id) {
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            if (((Hazard) v.elementAt(i)).id == id) {
                n++;
            }
        }
        return n;
    }

    private static boolean hasPortalTo(Vector zones, int mapId) {
        for (int i = 0; i < zones.size(); i++) {
            if (((Portal) zones.elementAt(i)).targetMapId == mapId) {
                return true;
            }
        }
        return false;
    }

    /** A new game builds map 0 through the loading scene: every object type is in its list. */
    @Test
    public void mapsHoldEveryObjectTypeInItsList() throws Exception {
        TestGame game = TestGame.newGame();
        GameWorld world = game.view.menuScreen.world;
        assertEquals(0, Scene.mapId);
        // hero start: inside the map, on a free spot
        assertTrue(world.player.x > 0 && world.player.x < world.mapPixelWidth);
        assertFalse(world.isBlocked(world.player));
        assertEquals(1, countHazards(world.npcs, 0));
        assertEquals(1, countHazards(world.npcs, 14));
        assertEquals(1, world.merchants.size());
        assertEquals(2, world.enemies.size());
        assertEquals(0, world.bosses.size());
        assertEquals(1, world.chests.size());
        assertEquals(1, world.barriers.size());
        assertEquals(1, world.platforms.size());
        assertTrue(hasPortalTo(world.portals, 1));

        // map 1, loaded the way a portal does it
        Scene.mapId = 1;
        game.view.loadingScene.switchScreen(game.view.menuScreen, (byte) 3, (byte) 0);
        game.runUntilScene(game.view.menuScreen);
        assertEquals(1, world.bosses.size());
        assertEquals(2, ((Boss) world.bosses.elementAt(0)).monsterId);
        assertTrue(hasPortalTo(world.portals, 0));
        assertEquals(0, world.enemies.size());
    }

    /** Normal hits: attack less defense, at least 1, doubled on a critical, 0 when dodged. Skills. */
    @Test
    public void combatDamageRules() throws Exception {
        TestGame game = TestGame.newGame();
        Hero hero = game.view.menuScreen.world.player;
        // Enemy's static table columns hide these stats, so the enemy is seen as an Actor
        Actor enemy = (Actor) game.view.menuScreen.world.enemies.elementAt(0);
        hero.attack = 10;
        // These rates are set so that the expected values below are fixed.
        hero.hitRate = 0;
        hero.magicAttack = 20;
        enemy.defense = 4;
        enemy.dodgeRate = 0;
        enemy.magicDefense = 5;
        // 10 attack less 4 defense gives 6; a critical doubles it to 12.
        assertEquals(6, Combat.damage(false, hero, enemy));
        assertEquals(12, Combat.damage(true, hero, enemy));
        assertEquals(16, Combat.attackDamage(10, hero, enemy));
        // The expected 25 equals 20 * 150 / 100 - 5.
        assertEquals(25, Combat.magicDamage(150, hero, enemy));
        assertEquals(40, Combat.fixedDamage(40, hero, enemy));
        // Defense above the attack pushes the result below 1, so both forms give their minimum of
        // 1.
        enemy.defense = 50;
        assertEquals(1, Combat.damage(false, hero, enemy));
        assertEquals(1, Combat.attackDamage(10, hero, enemy));
        // A dodge rate of 100 dodges every hit, even a critical one.
        enemy.dodgeRate = 100;
        assertEquals(0, Combat.damage(true, hero, enemy));
        hero.critRate = 100;
        assertTrue(Combat.isCritical(hero, enemy));
        hero.critRate = 0;
        assertFalse(Combat.isCritical(hero, enemy));
    }

    /** Exp just short of the level's need changes nothing; reaching it raises the level once. */
    @Test
    public void levelUpWhenTheExpReachesTheNeed() throws Exception {
        Hero hero = TestGame.newGame().view.menuScreen.world.player;
        byte level = hero.currentLevel;
        int maxHp = hero.maxHp;
        // One point short of the need.
        hero.expEarned = hero.expToNextLevel - 1;
        Combat.checkLevelUp(hero);
        assertEquals(level, hero.currentLevel);
        hero.expEarned = hero.expToNextLevel;
        // With hp at 1, the full refill on level-up shows in the last assert.
        hero.hp = 1;
        Combat.checkLevelUp(hero);
        assertEquals(level + 1, hero.currentLevel);
        // Exp equal to the need leaves exactly 0 carried over.
        assertEquals(0, hero.expEarned);
        assertEquals(Combat.expForLevel((byte) (level + 1)), hero.expToNextLevel);
        assertTrue(hero.maxHp > maxHp);
        assertEquals(hero.maxHp, hero.hp);
    }

    /** Boxes that only touch do not overlap; the hero is blocked by walls and the map's edge. */
    @Test
    public void overlapAndWalls() throws Exception {
        // Boxes are {x, y, width, height}; a covers 0 to 9, so a box starting at 10 only touches
        // it.
        int[] a = {0, 0, 10, 10};
        assertTrue(Collision.intersects(a, new int[] {9, 9, 5, 5}));
        assertFalse(Collision.intersects(a, new int[] {10, 0, 5, 5}));
        assertFalse(Collision.intersects(a, new int[] {0, 10, 5, 5}));
        assertTrue(GameWorld.isOverlapping(0, 0, 10, 10, 9, 9, 5, 5));
        assertFalse(GameWorld.isOverlapping(0, 0, 10, 10, 10, 0, 5, 5));

        GameWorld world = TestGame.newGame().view.menuScreen.world;
        Hero hero = world.player;
        // 48, 256 is a free spot on map 0.
        hero.x = 48;
        hero.y = 256;
        assertFalse(world.isBlocked(hero));
        hero.y = 100; // the upper rows are wall
        assertTrue(world.isBlocked(hero));
        hero.y = 256;
        hero.x = 10; // the left wall column
        assertTrue(world.isBlocked(hero));
        hero.x = -20; // outside the map
        assertTrue(world.isBlocked(hero));
    }
}
