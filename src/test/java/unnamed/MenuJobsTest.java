package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the character menu (98 with 28, 29/33, 30, 31) and the system menu (32 with 38/103,
 * 35, 36, 44/34/102), played with keys from a new game, and the rules they rest on.
 */
public class MenuJobsTest {
    private TestGame game;
    private GameMenuScreen play;
    private Hero hero;

    @Before
    public void newGameInPlay() throws Exception {
        // the save needs a record store; outside the emulator one is kept in memory
        if (MIDletBridge.getMicroEmulator() == null) {
            final RecordStoreManager store = new MemoryRecordStoreManager();
            // The proxy answers only getRecordStoreManager and returns null for every other call;
            // it is installed once and kept for the later tests.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { MicroEmulator.class }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getName().equals("getRecordStoreManager") ? store : null;
                        }
                    }));
        }
        try {
            // Each test starts without a save; the exception when none exists is ignored.
            RecordStore.deleteRecordStore("save");
        } catch (Exception noSave) {
        }
        game = TestGame.newGame();
        play = game.view.menuScreen;
        // Fire through the opening dialogue, at most 10 presses.
        for (int i = 0; i < 10 && play.state != 0; i++) {
            game.key(53);
            game.frames(3);
        }
        hero = play.world.player;
    }

    private void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            game.key(codes[i]);
        }
    }

    /** Fire at an NPC of map 0: 0 the quest giver, 14 the save point. */
    private void talkTo(int npc) {
        Hazard h = Scene.findNpc((byte) npc);
        // The hero is put on the NPC's spot, and 3 frames pass before fire so the world sees it
        // there.
        hero.x = h.posX;
        hero.y = h.posY;
        game.frames(3);
        game.key(53);
        game.frames(2);
    }

    @Test
    public void characterMenuChangesTabsOpensThemAndReturnsToPlay() {
        play.addItem(new Item(3));
        // -6 and -7 are the left and right soft keys; 52 and 54 are left and right, 50 and 56 up
        // and down.
        game.key(-6);
        assertEquals(98, play.state);
        game.key(54);
        // Frame of the menu panel is the selected tab: 0 status, 1 equipment, 2 items.
        assertEquals(1, play.menuPanel.getFrame());
        game.key(54);
        // the items tab previews the first item of the bag
        assertSame(Item.descriptions[3], play.descriptionText);
        // back on the equipment tab with nothing equipped: no item text is left to show
        game.key(52);
        assertNull(play.descriptionText);
        game.key(54);
        game.key(53);
        assertEquals(30, play.state);
        game.key(-7);
        assertEquals(98, play.state);
        // back on the status tab, which fire does not open
        assertEquals(0, play.menuPanel.getFrame());
        game.key(53);
        assertEquals(98, play.state);
        game.key(-7);
        assertEquals(0, play.state);
    }

    @Test
    public void statusTabShowsTheHerosNameAndGauges() {
        // the status tab (0) is drawn from the hero: its name text and the gauges' maxima
        game.key(-6);
        game.frames(3);
        assertEquals(98, play.state);
        assertTrue(hero.textRows[0].length > 0);
        assertTrue(hero.maxHp > 0 && hero.maxMp > 0 && hero.expToNextLevel > 0);
    }

    @Test
    public void equippingSwapsTheSlotsItemAndItsStats() {
        int attack = hero.attack;
        play.addItem(new Item(3));
        play.addItem(new Item(3));
        // Open, move to equipment, fire: 29 lists the slots, and fire again gives 33, the choice
        // for that slot.
        keys(-6, 54, 53);
        assertEquals(29, play.state);
        game.key(53);
        assertEquals(33, play.state);
        game.key(53);
        assertEquals(3, hero.primaryItemId);
        assertEquals(attack + Item.attackBonus[3], hero.attack);
        // The two weapons were one stack of 2; equipping one leaves 1.
        assertEquals(1, ((Item) play.inventory.elementAt(0)).count);
        // equipping the second one gives the first back: one weapon's bonus, one in the bag
        game.key(53);
        assertEquals(attack + Item.attackBonus[3], hero.attack);
        assertEquals(1, ((Item) play.inventory.elementAt(0)).count);
        keys(-7, -7);
        assertEquals(98, play.state);
    }

    @Test
    public void shieldSlotIsTheSameForTheMenuAndTheStory() {
        // the equipment screen's middle slot (category 31/32) is where a story step puts a shield
        play.equipItem((byte) 0, new Item(6));
        assertEquals(6, hero.tertiaryItemId);
        int defense = hero.defense;
        play.addItem(new Item(6));
        // Right after entering the slots moves to the middle slot; the shield from the bag
        // replaces the one the story put there.
        keys(-6, 54, 53, 54, 53, 53);
        assertEquals(6, hero.tertiaryItemId);
        // Defense is unchanged, as the same shield's bonus is taken off and put on again.
        assertEquals(defense, hero.defense);
        // The one the story gave goes back into the bag as the only entry.
        assertEquals(1, play.inventory.size());
    }

    @Test
    public void usingItemsRestoresUpToTheMaximumAndRaisesStats() {
        play.addItem(new Item(0));
        play.addItem(new Item(0));
        play.addItem(new Item(2));
        keys(-6, 54, 54, 53);
        assertEquals(30, play.state);
        // at the maximum a potion is still used up and hp stays at the maximum
        game.key(53);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(1, ((Item) play.inventory.elementAt(0)).count);
        assertSame(Scene.tips[31], play.noticeText);
        hero.hp = 10;
        game.frames(12);
        game.key(53);
        // Capped at the maximum, like the potion keys in play.
        assertEquals(Math.min(10 + Item.hpBonus[0], hero.maxHp), hero.hp);
        assertEquals(1, play.inventory.size());
        int attack = hero.attack;
        int maxHp = hero.maxHp;
        game.frames(12);
        game.key(53);
        assertEquals(attack + Item.attackBonus[2], hero.attack);
        assertEquals(maxHp + Item.hpBonus[2], hero.maxHp);
        assertSame(Scene.tips[32], play.noticeText);
        assertEquals(0, play.inventory.size());
    }

    @Test
    public void questListShowsTheStoryStepThenTheAcceptedSideQuests() {
        Counter story = Scene.mainScript;
        // Left from the status tab wraps round to the quest tab.
        keys(-6, 52, 53);
        assertEquals(31, play.state);
        assertSame(story.pages[story.steps[story.stepIndex].imageIndex], play.descriptionText);
        keys(-7, -7);
        // talk to the NPC twice: the story goes on and its side quest is accepted
        for (int talk = 0; talk < 2; talk++) {
            talkTo(0);
            // Fire through each conversation, at most 80 presses.
            for (int i = 0; i < 80 && play.state != 0; i++) {
                game.key(53);
                game.frames(3);
            }
        }
        assertEquals(1, play.acceptedQuests.size());
        // Down moves from the story line (0) to the first side quest (1).
        keys(-6, 52, 53, 56);
        assertEquals(1, play.menuCursor);
        Counter side = (Counter) play.acceptedQuests.elementAt(0);
        assertSame(side.pages[side.steps[side.stepIndex].imageIndex], play.descriptionText);
        game.frames(3);
        keys(50, -7);
        assertEquals(98, play.state);
    }

    @Test
    public void systemMenuMovesOverItsFourEntriesAndReturnsToPlay() {
        game.key(-7);
        assertEquals(32, play.state);
        keys(56, 56, 56);
        // Three downs reach the last entry, a fourth wraps to 0, and up wraps back to 3.
        assertEquals(3, play.mainMenu.getFrame());
        game.key(56);
        assertEquals(0, play.mainMenu.getFrame());
        game.key(50);
        assertEquals(3, play.mainMenu.getFrame());
        game.key(-7);
        assertEquals(0, play.state);
    }

    @Test
    public void loadWithoutASaveOnlyShowsItsNotice() {
        // Fire on entry 0 of the system menu is load.
        keys(-7, 53);
        assertEquals(32, play.state);
        assertSame(Scene.tips[39], play.noticeText);
    }

    @Test
    public void saveThenLoadGivesBackTheSameGame() {
        play.addItem(new Item(3));
        play.addItem(new Item(0));
        // Equips item 3 in the first slot and backs out to play before saving.
        keys(-6, 54, 53, 53, 53, -7, -7, -7);
        hero.coins = 120;
        talkTo(14);
        // The save point asks in state 37; the left soft key saves.
        assertEquals(37, play.state);
        game.key(-6);
        int mapId = Scene.mapId;
        int step = Scene.mainScript.stepIndex;
        int attack = hero.attack;
        int defense = hero.defense;
        int hp = hero.hp;
        // the game goes on and changes
        game.frames(20);
        hero.coins = 5;
        hero.hp = 1;
        play.addItem(new Item(4));
        // Equips item 4 in the second slot, which the save never had.
        keys(-6, 54, 53, 52, 53, 53, -7, -7, -7);
        assertEquals(4, hero.secondaryItemId);
        // 38 asks to load, the left soft key confirms (103), then the game passes through the
        // loading scene.
        keys(-7, 53);
        assertEquals(38, play.state);
        game.key(-6);
        assertEquals(103, play.state);
        game.runUntilScene(game.view.loadingScene);
        game.runUntilScene(game.view.menuScreen);
        for (int i = 0; i < 30 && play.state != 0; i++) {
            game.frames(1);
        }
        // The player is read again so the checks see the world's player after loading.
        hero = play.world.player;
        assertEquals(0, play.state);
        assertEquals(mapId, Scene.mapId);
        assertEquals(step, Scene.mainScript.stepIndex);
        assertEquals(120, hero.coins);
        assertEquals(hp, hero.hp);
        assertEquals(3, hero.primaryItemId);
        // Equipment taken after the save is gone: slot two is empty again.
        assertEquals(-1, hero.secondaryItemId);
        assertEquals(attack, hero.attack);
        assertEquals(defense, hero.defense);
        assertEquals(1, play.inventory.size());
        // Item 3 is worn, so the bag holds only the potion.
        assertEquals(0, ((Item) play.inventory.elementAt(0)).id);
    }

    @Test
    public void soundTogglesMusicAndTheSettingHoldsForTheNextMap() {
        assertFalse(game.view.musicEnabled);
        // Down to entry 1 and fire open the sound screen (35); fire turns music on.
        keys(-7, 56, 53);
        assertEquals(35, play.state);
        game.key(53);
        assertTrue(game.view.musicEnabled);
        // Panel frame 7 shows music on, 6 off.
        assertEquals(7, play.menuPanel.getFrame());
        game.key(-6);
        assertFalse(game.view.musicEnabled);
        assertEquals(6, play.menuPanel.getFrame());
        game.key(53);
        // the next map is loaded as a portal loads it: the music stays on
        game.view.loadingScene.switchScreen(play, (byte) 3, (byte) 0);
        game.runUntilScene(game.view.menuScreen);
        assertTrue(game.view.musicEnabled);
    }

    @Test
    public void helpTextScrollsWithinItsWindow() {
        // Entry 2 is help.
        keys(-7, 56, 56, 53);
        assertEquals(36, play.state);
        int lines = play.textPages[0].length;
        assertTrue(lines > 9);
        for (int i = 0; i < lines; i++) {
            game.key(56);
        }
        // Scrolling stops when the last line reaches the bottom of the 9-line window.
        assertEquals(lines - 9, play.timer);
        game.key(50);
        assertEquals(lines - 10, play.timer);
        game.key(-7);
        assertEquals(32, play.state);
    }

    @Test
    public void moreOpensTheSdkMenuThenReturnsToTheSystemMenuOrTheTitle() {
        int attack = hero.attack;
        play.addItem(new Item(3));
        keys(-6, 54, 53, 53, 53, -7, -7, -7);
        assertEquals(attack + Item.attackBonus[3], hero.attack);
        // Up from entry 0 wraps to entry 3, which opens the SDK menu (44).
        keys(-7, 50, 53);
        assertEquals(44, play.state);
        assertNotNull(Screens.screens[1]);
        // the SDK menu takes the keys: its left soft key closes it, the right one leaves it
        game.key(-6);
        assertNull(Screens.screens[1]);
        assertEquals(44, play.state);
        game.key(-7);
        assertEquals(34, play.state);
        game.key(-7);
        assertEquals(32, play.state);
        keys(53, -6, -7, -6);
        assertEquals(102, play.state);
        // leaving for the title takes the equipment and its stats off
        assertEquals(-1, hero.primaryItemId);
        assertEquals(attack, hero.attack);
        game.runUntilScene(game.view.mainScene);
        assertSame(game.view.mainScene, game.view.currentScene);
    }
}
