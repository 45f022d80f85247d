package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The story jobs: the script engine (Counter, GameMenuScreen state 1 and its wait states). */
public class StoryTest {

    /** An action step (opcode -1) of the given type; item/actor fields unused (-1). */
    static Counter.Step step(int type, int mode, int index, int count, int target, int targetY) {
        Counter.Step s = new Counter.Step();
        // Opcode -1 marks an action step. Condition steps use opcodes 0 to 9.
        s.opcode = -1;
        s.type = (byte) type;
        s.mode = (byte) mode;
        s.index = (byte) index;
        s.count = (byte) count;
        s.target = target;
        s.targetY = targetY;
        s.valueA = -1;
        s.valueB = -1;
        s.imageIndex = -1;
        return s;
    }

    static Counter.Step condition(int opcode, int mapId, int value, int amount) {
        // Conditions are built on a type 11 step, with the opcode choosing the check.
        Counter.Step s = step(11, 0, 0, 0, -1, -1);
        s.opcode = (byte) opcode;
        s.mapId = mapId;
        s.value = value;
        s.amount = amount;
        return s;
    }

    /** A side script (id 50) with the main story's texts, ending in step 99. */
    static Counter script(Counter.Step... steps) {
        Counter c = new Counter();
        // One slot more than given, for the closing step 99.
        c.steps = new Counter.Step[steps.length + 1];
        System.arraycopy(steps, 0, c.steps, 0, steps.length);
        c.steps[steps.length] = step(99, 0, 0, 0, 0, 0);
        // Dialogue steps index the texts of the main script, which this script shares.
        c.pages = Scene.mainScript.pages;
        c.id = 50;
        return c;
    }

    /** A new game with the opening dialogue closed: play in state 0 on map 0. */
    static TestGame play() throws Exception {
        TestGame g = TestGame.newGame();
        // The opening dialogue appears only after the loading frames, so the test waits for state
        // 5 before pressing fire.
        waitFor(g, 5);
        g.key(53);
        g.frames(2);
        assertEquals(0, g.view.menuScreen.state);
        return g;
    }

    static void waitFor(TestGame g, int state) {
        // Loading scenes run in between, so the menu screen must also be the current scene. 600
        // frames bound the wait.
        for (int i = 0; i < 600 && (g.view.currentScene != g.view.menuScreen || g.view.menuScreen.state != state); i++) {
            g.frames(1);
        }
        assertEquals(state, g.view.menuScreen.state);
    }

    /** Hands the script to the engine (state 0 starts it) and runs it; returns the states seen. */
    static String run(TestGame g, Counter c, int maxFrames) {
        GameMenuScreen s = g.view.menuScreen;
        // Play in state 0 picks up and starts any script in the offered list.
        s.offeredQuests.addElement(c);
        StringBuffer seen = new StringBuffer();
        // Runs until the script has left the offered list and play is back in state 0.
        for (int i = 0; i < maxFrames && (s.offeredQuests.contains(c) || s.state != 0); i++) {
            // A state is recorded only when it changes, which gives traces like " 0 1 13 1".
            if (seen.length() == 0 || !seen.toString().endsWith(" " + s.state)) {
                seen.append(" ").append(s.state);
            }
            if (s.state == 5) {
                g.key(53);
            }
            g.frames(1);
        }
        return seen.toString();
    }

    static Hazard npc(GameWorld w, int id) {
        for (int i = 0; i < w.npcs.size(); i++) {
            Hazard h = (Hazard) w.npcs.elementAt(i);
            if (h.id == id) {
                return h;
            }
        }
        return null;
    }

    /** Fire at the NPC as the player does when standing at it. */
    static void talkTo(TestGame g, int id) {
        // Sets the focus directly instead of walking the hero to the npc.
        g.view.menuScreen.world.focusedNpc = npc(g.view.menuScreen.world, id);
        g.key(53);
    }

    static void closeDialogue(TestGame g) {
        // Pages the dialogue with up to 20 presses, then waits up to 300 frames for play in state
        // 0.
        for (int i = 0; i < 20 && g.view.menuScreen.state == 5; i++) {
            g.key(53);
        }
        for (int i = 0; i < 300 && g.view.menuScreen.state != 0; i++) {
            g.frames(1);
        }
    }

    @Test
    public void scriptDialogueLocksTheHeroUntilTheLastPageThenTheScriptGoesOn() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        Counter.Step npcLine = step(5, 1, 0, 0, 2, -1);
        npcLine.imageIndex = 1;
        Counter c = script(npcLine, step(14, 0, 0, 0, 0, 0));
        s.offeredQuests.addElement(c);
        g.frames(2);
        assertEquals(5, s.state);
        // The hero cannot act while the dialogue is open.
        assertTrue(s.world.player.paused);
        assertNotNull(Scene.game.headImages[1]);
        for (int i = 0; i < 20 && s.state == 5; i++) {
            g.key(53);
        }
        g.frames(2);
        assertEquals(0, s.state);
        assertFalse(s.world.player.paused);
        assertFalse(s.offeredQuests.contains(c));
    }

    @Test
    public void theStoryRunsTalkRewardSideMissionMapChangeBossAndEndsOnTheTitle() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        int coins = s.world.player.coins;
        // the condition on the NPC: the script waits until the player talks to NPC 0
        while (Scene.mainScript.steps[Scene.mainScript.stepIndex].opcode != 5) {
            g.frames(1);
        }
        // Twenty more frames show that the condition does not pass without the talk.
        g.frames(20);
        assertEquals(5, Scene.mainScript.steps[Scene.mainScript.stepIndex].opcode);
        talkTo(g, 0);
        assertEquals(5, s.state);
        closeDialogue(g);
        // reward: 300 money and item 0; side mission 1 offered
        assertEquals(coins + 300, s.world.player.coins);
        assertEquals(1, s.inventory.size());
        assertEquals(1, s.offeredQuests.size());
        // side mission: accepted at the NPC, two kills, reported, paid, removed
        talkTo(g, 0);
        closeDialogue(g);
        assertEquals(1, s.acceptedQuests.size());
        Counter side = (Counter) s.acceptedQuests.elementAt(0);
        // Two kills are counted directly on the accepted mission.
        side.killCount += 2;
        g.frames(2);
        talkTo(g, 0);
        closeDialogue(g);
        // 800 is the 300 from the talk plus 500 paid for the mission.
        assertEquals(coins + 800, s.world.player.coins);
        assertEquals(0, s.acceptedQuests.size() + s.offeredQuests.size());
        // after the talk npc 0 walked toward the barrier, the boss of map 1 was hidden (a door
        // record) and a flag record was set on map 0
        assertEquals(168, npc(s.world, 0).posX);
        assertEquals(0, ((int[]) Scene.bossStates.lastElement())[2]);
        assertEquals(0, ((int[]) Scene.item2States.lastElement())[0]);
        // the hero reaches the place before the barrier: it opens
        Barrier barrier = (Barrier) s.world.barriers.elementAt(0);
        assertNotNull(barrier.sprite.getBox(0));
        // The place before the barrier. The dialogue it starts is then closed.
        s.world.player.setPosition(240, 256);
        closeDialogue(g);
        g.frames(3);
        assertNull(barrier.sprite.getBox(0));
        // map change (step 3) to map 1: the main script's map condition passes and the hero speaks
        run(g, script(mapChange(1)), 10);
        waitFor(g, 5);
        assertEquals(1, Scene.mapId);
        assertTrue(((Boss) s.world.bosses.elementAt(0)).drawn); // it shows itself on arrival
        closeDialogue(g);
        // the boss of map 1 falls (as GameWorld records it): last words, step 99, state 100, title
        Scene.setBossState(1, 2, true, true);
        waitFor(g, 5);
        closeDialogue(g);
        for (int i = 0; i < 600 && g.view.currentScene != g.view.mainScene; i++) {
            g.frames(1);
        }
        assertSame(g.view.mainScene, g.view.currentScene);
        // Back on the title, the main script is reset to its first step.
        assertEquals(0, Scene.mainScript.stepIndex);
    }

    @Test
    public void theMainStoryOpensSkillsSevenAndNineBeforeTheWayToMapOneAndTheBoss() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        talkTo(g, 0);
        closeDialogue(g);
        // the story's steps after the talk run by themselves; play goes on past both skill gates
        assertEquals(0, s.state);
        int step = Scene.mainScript.stepIndex;
        // The story has run by itself past both skill gates.
        assertTrue(step >= 179);
        Hero hero = s.world.player;
        hero.mp = hero.maxMp = 100;
        // With enough mp, key 57 starts an opened skill (hero state 27).
        g.key(57);
        assertEquals(27, hero.state);
        // the way to map 1 (the barrier before both portals there) and the boss come later
        assertNotNull(((Barrier) s.world.barriers.elementAt(0)).sprite.getBox(0));
        // None of the steps passed so far is a var record (type 12), a door condition (opcode 4)
        // or a map condition on map 1.
        for (int i = 0; i <= step; i++) {
            Counter.Step passed = Scene.mainScript.steps[i];
            assertTrue(passed.type != 12 && passed.opcode != 4 && !(passed.opcode == 0 && passed.mapId == 1));
        }
    }

    static Counter.Step mapChange(int map) {
        Counter.Step s = step(3, 2, 0, -1, map, 48);
        s.valueA = 256;
        s.speed = -1;
        return s;
    }

    @Test
    public void cutsceneStepsEachWaitInTheirStateAndHandBack() throws Exception {
        TestGame g = play();
        GameWorld w = g.view.menuScreen.world;
        Hazard npc = npc(w, 0);
        Counter.Step moveHero = step(34, 0, 0, 0, w.player.x + 8, w.player.y);
        moveHero.speed = 2;
        Counter c = script(
                step(0, 3, 0, 0, 0, 0),            // shake -> 13
                step(1, 95, 0, 0, -1, -1),         // overlay /other 95 -> 2
                step(6, 0, 0, 0, 0, 0),            // hide it
                step(2, 0, 1, 0, 0, 0),            // narration, typewriter -> 3
                step(4, 1, 0, 0, 0, 0),            // caption on black -> 4
                step(23, 1, 0, 0, 0, 0),           // letterbox out -> 11
                step(24, 1, 0, 0, 0, 0),           // and in -> 12
                step(15, 0, 0, 0, 40, 0),          // camera to a point -> 8
                step(16, 0, 0, 1, 0, 0),           // camera back to the hero -> 8
                step(9, 0, 0, 0, w.player.x + 20, w.player.y), // the hero walks -> 6
                step(9, 1, 0, 0, npc.posX - 12, npc.posY),     // NPC 0 walks -> 6
                step(17, 0, 0, 2, 0, 0),           // hero plays animation 2 -> 9
                step(17, 1, 0, 3, 0, 0),           // NPC plays animation 3 -> 9
                step(25, 0, 1, 0, 0, w.player.x), // hero action + effect -> 10
                moveHero, step(33, 0, 0, 0, 0, 0), // queued mover -> 42
                step(35, 5, 0, 0, 0, 0),           // wait -> 41
                step(5, 4, 0, 0, 0, 0));           // an enemy speaks -> 5
        // This is the hero action step (index 13). Its y and its effect are set here.
        c.steps[13].valueA = w.player.y;
        c.steps[13].speed = 95;
        int heroX = w.player.x;
        // After each wait state the engine returns to state 1 for the next step. 2000 frames bound
        // the run.
        assertEquals(" 0 1 13 1 2 1 3 1 4 1 11 1 12 1 8 1 8 1 6 1 6 1 9 1 9 1 10 1 42 1 41 1 5", run(g, c, 2000));
        // The targets are absolute: the queued move to x + 8 comes after the walk to x + 20 and
        // decides where the hero ends.
        assertEquals(heroX + 8, w.player.x);
        // NPC 0 reached its target. The target is compared as a short, the type of posX.
        assertEquals(npc.posX, (short) (c.steps[10].target));
    }

    @Test
    public void keyTutorialGoesOnOnlyWithTheNamedKey() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        s.offeredQuests.addElement(script(step(10, 1, 1, 0, 0, 0)));   // wait for '1'
        g.frames(2);
        assertEquals(7, s.state);
        // Key 51 ('3') is not the named key, so the tutorial keeps waiting.
        g.key(51);
        g.frames(2);
        assertEquals(7, s.state);
        // Key 49 ('1') is the named key.
        g.key(49);
        g.frames(2);
        assertEquals(0, s.state);
        assertEquals(0, s.offeredQuests.size());
    }

    @Test
    public void rewardsAndChangesApplyToTheHeroTheWorldAndTheRecords() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        Hero h = s.world.player;
        int coins = h.coins;
        // Attack expected at level 3, e.g. attack 10, 2 per level, level 1: 10 + 2 * 2 = 14.
        int attack = h.attack + h.attackPerLevel * (3 - h.currentLevel);
        int bonus = Scene.bonusTotal;
        int enemies = s.world.enemies.size();
        Counter.Step jump = step(97, 0, 0, 0, 0, 0);
        Counter c = script(
                step(18, 3, 0, 0, 1, -1),            // 3 x item 1
                step(18, 2, 0, 0, 9999, -1),         // 200 money
                step(21, 1, 0, 0, 9999, 0),          // take 100 money
                step(21, 1, 0, 0, 1, 0),             // take one item 1
                step(22, 3, 0, 0, 0, 0),             // level 3
                step(26, 0, 2, 0, 5, 0),             // attack + 5
                step(20, 0, 0, 1, 0, 0),             // face left
                step(8, 1, 0, 0, 0, 0),              // NPC 0 of map 0 off
                step(12, 0, 0, 1, 0, 0),             // var record
                step(30, 0, 0, 1, 0, 0),             // flag record
                step(32, 0, 0, 0, 0, 0),             // spawn an enemy
                step(98, 0, 0, 0, 7, 0),             // bonus + 7
                jump, step(98, 0, 0, 0, 100, 0));   // jumped over
        // Index 14 is the closing step 99, so the jump skips the bonus of 100 at index 13.
        jump.target = 14;
        // Faces right first, so that the face-left step can be seen.
        s.world.player.setFacing(Constants.FACE_RIGHT);
        run(g, c, 200);
        assertEquals(0, s.state);
        // Net +100: 200 given, then 100 taken.
        assertEquals(coins + 100, h.coins);
        // Net 2: three given, then one taken.
        assertEquals(2, count(s.inventory, 1));
        assertEquals(3, h.currentLevel);
        assertEquals(attack + 5, h.attack);
        assertEquals(Constants.FACE_LEFT, h.facing);
        assertFalse(npc(s.world, 0).active);
        assertEquals(enemies + 1, s.world.enemies.size());
        assertEquals(bonus + 7, Scene.bonusTotal);
    }

    static int count(Vector items, int id) {
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (item.id == id) {
                n += item.count;
            }
        }
        return n;
    }

    @Test
    public void sideMissionIsLoadedAcceptedAndRemovedByStep96() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        run(g, script(step(27, 1, 0, 0, 0, 0)), 10);
        assertEquals(1, s.offeredQuests.size());
        Counter mission = (Counter) s.offeredQuests.elementAt(0);
        assertEquals(1, mission.id);
        assertNotNull(mission.pages);
        run(g, script(step(96, 1, 0, 0, 0, 0)), 10);
        assertEquals(0, s.offeredQuests.size());
        // a script that accepts itself moves from the offered list into the quest list
        Counter quest = script(step(29, 0, 0, 0, 0, 0), condition(0, 7, 0, 0));
        run(g, quest, 10);
        assertTrue(s.acceptedQuests.contains(quest));
        assertFalse(s.offeredQuests.contains(quest));
    }

    @Test
    public void billingPointStopsTheScriptInState45() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        s.offeredQuests.addElement(script(step(100, 0, 0, 0, 0, 0)));
        g.frames(20);
        assertEquals(45, s.state);
    }

    @Test
    public void worldConditionsPassOnlyWhenTheyHoldAndThenAdvance() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        Hero h = s.world.player;
        // 0: on a map
        assertCheck(s, condition(0, 1, 0, 0), false);
        assertCheck(s, condition(0, 0, 0, 0), true);
        // 1: the hero's box in an area of the map
        Counter.Step area = condition(1, 0, h.x - 5, h.y - 5);
        // A 10 by 10 area starting 5 left of and 5 above the hero, so it holds the hero's
        // position.
        area.extra = 10;
        area.extra2 = 10;
        assertCheck(s, area, true);
        area.value = h.x + 100;
        assertCheck(s, area, false);
        // 2: holding items (one stack)
        s.inventory.removeAllElements();
        assertCheck(s, condition(2, 0, 1, 1), false);
        s.addItem(new Item(1));
        assertCheck(s, condition(2, 0, 1, 1), true);
        // 3: holding money; a failed money check does not fall into the door check
        h.coins = 50;
        // Map 0's door record 60 matches the money step's value 60, so a fall-through into the
        // door check would pass.
        Scene.setBossState(0, 60, true, true);
        Counter.Step money = condition(3, 0, 60, 0);
        assertCheck(s, money, false);
        h.coins = 60;
        assertCheck(s, money, true);
        // 4: a door (boss) record with its second flag
        assertCheck(s, condition(4, 0, 60, 0), true);
        // No door record exists for 3.
        assertCheck(s, condition(4, 0, 3, 0), false);
        // an action step passes without advancing
        Counter c = script(step(14, 0, 0, 0, 0, 0));
        // An action step passes without advancing.
        assertTrue(s.checkDialogStep(c));
        assertEquals(0, c.stepIndex);
    }

    @Test
    public void killCountConditionArmsThenPassesAtTheAmount() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        Counter c = script(condition(9, 0, 3, 2));
        // The first check fails but arms the mission: kill count 0, map 0, target monster 3.
        assertFalse(s.checkDialogStep(c));
        assertEquals(0, c.killCount);
        assertEquals(0, c.mapId);
        assertEquals(3, c.targetMonsterId);
        c.killCount = 2;
        assertTrue(s.checkDialogStep(c));
        assertEquals(1, c.stepIndex);
        // Once passed, the kill count is set to -99, which disarms it.
        assertEquals(-99, c.killCount);
    }

    @Test
    public void talkConditionsNeedTheNpcAndItsItemsMoneyOrKills() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        Hero h = s.world.player;
        s.world.focusedNpc = npc(s.world, 0);
        // npc 14 is not the focused npc and map 1 is not the current map. Only npc 0 on map 0
        // passes.
        assertPlayerCheck(s, condition(5, 0, 14, 0), false);
        assertPlayerCheck(s, condition(5, 1, 0, 0), false);
        assertPlayerCheck(s, condition(5, 0, 0, 0), true);
        Counter.Step items = condition(6, 0, 0, 1);
        // Two of item 1 are needed: one fails, a second passes.
        items.extra = 2;
        s.inventory.removeAllElements();
        s.addItem(new Item(1));
        assertPlayerCheck(s, items, false);
        s.addItem(new Item(1));
        assertPlayerCheck(s, items, true);
        h.coins = 10;
        // Passes at exactly the amount: 10 coins pass, 11 are needed to fail.
        assertPlayerCheck(s, condition(7, 0, 0, 11), false);
        assertPlayerCheck(s, condition(7, 0, 0, 10), true);
        h.kills = 1;
        // The same rule holds for kills: at least the amount.
        assertPlayerCheck(s, condition(8, 0, 0, 2), false);
        h.kills = 2;
        assertPlayerCheck(s, condition(8, 0, 0, 2), true);
        // world conditions are not talk conditions
        assertPlayerCheck(s, condition(0, 0, 0, 0), false);
    }

    static void assertCheck(GameMenuScreen s, Counter.Step cond, boolean passes) {
        Counter c = script(cond);
        assertEquals(passes, s.checkDialogStep(c));
        assertEquals(passes ? 1 : 0, c.stepIndex);
    }

    static void assertPlayerCheck(GameMenuScreen s, Counter.Step cond, boolean passes) {
        Counter c = script(cond);
        assertEquals(passes, s.checkNpcDialogStep(c));
        assertEquals(passes ? 1 : 0, c.stepIndex);
    }

    @Test
    public void queuedEnemyWalksToItsTargetThenTheScriptGoesOn() throws Exception {
        TestGame g = play();
        GameMenuScreen s = g.view.menuScreen;
        Enemy e = (Enemy) s.world.enemies.elementAt(0);
        int x = e.x;
        Counter.Step move = step(34, 3, e.groupId, 0, x + 9, e.y);   // enemy group, x first
        move.speed = 2;
        Counter c = script(move, step(33, 0, 0, 0, 0, 0));
        // The queued mover waits in state 42. After that the script ends and play returns.
        assertEquals(" 0 1 42 1", run(g, c, 100));
        assertEquals(x + 9, e.x);
        assertFalse(s.offeredQuests.contains(c));
    }
}
