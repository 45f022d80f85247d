package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Issue 8: NPCs, the save point, the merchant, chests, barriers, moving platforms, portals and the
 * map screen, played on map 0 of a new game (npc 0 at x 152 and the save point at x 72, both
 * standing on y 208; the merchant at x 232; chest 0 standing on y 200; the barrier at x 260..292,
 * y 160..304; the platform over x 16..189, top y 288; portal 0 at the right edge, portal 2 at x 396..428,
 * y 160..200, locked until main story step 182).
 */
public class PlacesTest {
    private TestGame g;
    private GameMenuScreen s;
    private GameWorld w;

    /** The save point writes a record store: give the headless emulator one in memory. */
    @BeforeClass
    public static void recordStore() {
        // One in-memory manager serves the whole class, so a save written by one test is still
        // there in later tests.
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        // Every emulator call except getRecordStoreManager returns null. Through a proxy, a method
        // with a primitive return type would throw on that null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(PlacesTest.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                }));
    }

    /** A new game, its first dialogue read: play on map 0, the story waits for npc 0. */
    private void play() throws Exception {
        g = TestGame.newGame();
        s = g.view.menuScreen;
        w = s.world;
        // the places are played without the roaming enemies, which could block or hurt the hero
        w.enemies.removeAllElements();
        finishScript();
    }

    private void finishScript() {
        // Always runs the full 300 frames instead of stopping at state 0. Script steps that start
        // after a dialogue closes also get to run.
        for (int i = 0; i < 300; i++) {
            if (s.state == 5) {
                g.key(53);
            }
            g.frames(1);
        }
    }

    private void at(int x, int y) {
        w.player.x = x;
        w.player.y = y;
        // Places the hero without walking, so the camera is moved by hand. The two frames let the
        // world react to the new spot before the next input.
        w.centerCameraOn(x, y);
        g.frames(2);
    }

    private void hold(int key, int frames) {
        // Unlike g.key, the key stays down for the given number of frames, so the hero keeps
        // walking. The extra frame after the release lets the stop take effect.
        g.view.keyPressed(key);
        g.frames(frames);
        g.view.keyReleased(key);
        g.frames(1);
    }

    private void pageTo(int state) {
        // Fire pages the current text. At most 20 presses, then the state must match.
        for (int i = 0; i < 20 && s.state != state; i++) {
            g.key(53);
        }
        assertEquals(state, s.state);
    }

    /** Talks to npc 0: its pending main-story step runs (its line, reward, side mission). */
    private void talkToQuestGiver() {
        at(152, 230);
        g.key(53);
        finishScript();
    }

    /** The story after npc 0: the hero reaches the place before the barrier, which then opens. */
    private void openTheBarrier() {
        talkToQuestGiver();
        at(240, 256);
        finishScript();
    }

    private int itemCount(int id) {
        for (int i = 0; i < s.inventory.size(); i++) {
            Item item = (Item) s.inventory.elementAt(i);
            if (item.id == id) {
                return item.count;
            }
        }
        return 0;
    }

    private int scroll(String name) throws Exception {
        // The scroll offsets are private, so they are read by reflection.
        Field f = GameMenuScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(s);
    }

    @Test
    public void anNpcStartsItsPendingScriptFirstThenPagesItsOwnText() throws Exception {
        play();
        at(152, 230);
        g.key(53);
        assertEquals(5, s.state);
        finishScript();
        assertEquals(180, Scene.mainScript.stepIndex); // it waits for the hero at the barrier
        // the side mission offered by that script waits for the same npc
        g.key(53);
        assertEquals(5, s.state);
        finishScript();
        g.key(53);
        // With no script pending, fire now pages the npc's own text in state 21.
        assertEquals(21, s.state);
        pageTo(0);
    }

    @Test
    public void theSavePointRestoresHpAndMpWritesTheSaveAndReturnsToPlay() throws Exception {
        play();
        at(72, 230);
        w.player.hp = 1;
        w.player.mp = 0;
        g.key(53);
        // State 37 is the save prompt. The left soft key (-6) accepts it.
        assertEquals(37, s.state);
        g.key(-6);
        assertEquals(w.player.maxHp, w.player.hp);
        assertEquals(w.player.maxMp, w.player.mp);
        assertSame(Scene.tips[38], s.noticeText);
        assertTrue(SaveData.hasSave());
        // The notice closes by itself within 12 frames and play resumes.
        g.frames(12);
        assertEquals(0, s.state);
        // the right soft key leaves without saving
        g.key(53);
        g.key(-7);
        assertEquals(0, s.state);
    }

    @Test
    public void theMerchantGreetsSellsBuysAndSaysFarewell() throws Exception {
        play();
        at(232, 230);
        w.player.coins = 1000;
        g.key(53);
        assertEquals(22, s.state);
        pageTo(24);
        g.key(53);
        assertEquals(25, s.state);
        g.key(53); // the first good: item 0 for its price
        assertEquals(1000 - Item.price[0], w.player.coins);
        assertEquals(1, itemCount(0));
        assertSame(Scene.tips[15], s.noticeText);
        g.key(53); // closes the notice
        g.key(-7);
        assertEquals(23, s.state);
        pageTo(0);
        // sell: one unit for a fifth of its price
        g.key(53);
        pageTo(24);
        // Key 56 moves the choice from buying to selling. Fire then opens the sell list (state
        // 26).
        g.key(56);
        g.key(53);
        assertEquals(26, s.state);
        g.key(53);
        // A sale pays a fifth of the price in integer division, e.g. a price of 52 pays 10.
        assertEquals(1000 - Item.price[0] + Item.price[0] / 5, w.player.coins);
        assertEquals(0, itemCount(0));
        assertSame(Scene.tips[17], s.noticeText);
    }

    @Test
    public void buyingNeedsMoneyForThePriceAndSellingNeedsAnItem() throws Exception {
        play();
        at(232, 230);
        // One coin short of the first good's price.
        w.player.coins = Item.price[0] - 1;
        g.key(53);
        pageTo(24);
        g.key(53);
        g.key(53);
        assertEquals(Item.price[0] - 1, w.player.coins);
        // The refused purchase neither takes money nor adds a stack.
        assertEquals(0, s.inventory.size());
        assertSame(Scene.tips[16], s.noticeText);
        g.key(53);
        g.key(-7);
        pageTo(0);
        g.key(53);
        pageTo(24);
        // The inventory is still empty, so selling fails with its own notice.
        g.key(56);
        g.key(53);
        g.key(53);
        assertEquals(Item.price[0] - 1, w.player.coins);
        assertSame(Scene.tips[18], s.noticeText);
    }

    @Test
    public void aChestOpensOnceAndStaysOpenWhenTheMapIsLoadedAgain() throws Exception {
        play();
        at(112, 250);
        hold(50, 8); // walk up against it from below
        g.key(53);
        // The chest gives two of item 0 and money, with one message for each reward.
        assertEquals(2, itemCount(0));
        assertEquals(300, w.player.coins);
        assertEquals(2, s.messages.size());
        // Map 0 is loaded again through the loading scene. The chest's opened flag must survive
        // the reload.
        Scene.game.loadingScene.switchScreen(s, (byte) 3, (byte) 0);
        g.runUntilScene(s);
        assertTrue(((Pickup) w.chests.elementAt(0)).opened);
        at(112, 250);
        hold(50, 8);
        g.key(53);
        assertEquals(2, itemCount(0));
        assertEquals(300, w.player.coins);
    }

    @Test
    public void theBarrierBlocksTheWholeBandUntilTheStoryOpensIt() throws Exception {
        play();
        // Rows y 200, 220, ..., 300 all lie in the barrier's band y 160..304. From each one,
        // walking right must stop short of x 260.
        for (int y = 200; y <= 300; y += 20) {
            at(200, y);
            hold(54, 25);
            assertTrue(w.player.x < 260);
        }
        openTheBarrier();
        at(200, 290);
        hold(54, 25);
        assertTrue(w.player.x > 260);
    }

    @Test
    public void aMovingPlatformCarriesItsRiderAlongItsPathUntilLetGo() throws Exception {
        play();
        MovingPlatform platform = (MovingPlatform) w.platforms.elementAt(0);
        // y 273 is 288 - 16 + 1, the height at which the hero stands on the platform's top.
        at(140, 273);
        platform.ridden = true; // what landing on it sets
        g.frames(10);
        int carried = w.player.x;
        // The platform moved the hero, but by no more than 10 frames at SPEED each.
        assertTrue(carried != 140 && Math.abs(carried - 140) <= 10 * Constants.SPEED);
        platform.ridden = false;
        g.frames(10);
        // Once let go, the hero stays where the platform left him.
        assertEquals(carried, w.player.x);
    }

    @Test
    public void walkingIntoAPortalLoadsItsMapAtItsEntryWithItsMusic() throws Exception {
        play();
        // Portal 0 is at the right edge. Walking right for 10 frames enters it.
        at(420, 280);
        hold(54, 10);
        g.runUntilScene(s);
        assertEquals(1, Scene.mapId);
        // The hero arrives at map 1's entry point x 48, y 280.
        assertEquals(48, w.player.x);
        assertEquals(280, w.player.y);
        assertEquals(2, Scene.game.musicId);
    }

    @Test
    public void aPortalLockedByStoryProgressShowsItsMessageUntilTheStoryGetsThere() throws Exception {
        play();
        // x 412, y 200 lies inside portal 2 (x 396..428, y 160..200). Touching it while locked
        // shows its message in state 19.
        at(412, 200);
        assertEquals(19, s.state);
        pageTo(0);
        assertEquals(0, Scene.mapId);
        // Opening the barrier carries the main story to the step that unlocks portal 2.
        openTheBarrier();
        at(412, 200);
        g.runUntilScene(s);
        assertEquals(1, Scene.mapId);
    }

    @Test
    public void theMapScreenScrollsWithinTheMapAndCloses() throws Exception {
        play();
        g.key(48);
        assertEquals(40, s.state);
        // map 0's area is near the top left corner: centring it clamps to the corner
        assertEquals(0, scroll("scrollX"));
        assertEquals(0, scroll("scrollY"));
        g.key(54);
        g.key(56);
        // Each key press scrolls by 15.
        assertEquals(15, scroll("scrollX"));
        assertEquals(15, scroll("scrollY"));
        for (int i = 0; i < 20; i++) {
            g.key(54);
        }
        // Twenty steps of 15 would reach 300, but the scroll stops at 120 (360 - 240).
        assertEquals(360 - 240, scroll("scrollX"));
        // a map 200 wide with its area right of the view's centre: the view stays at the left edge
        Field map = GameMenuScreen.class.getDeclaredField("mapSprite");
        map.setAccessible(true);
        short[][] boxes = ((Sprite) map.get(s)).res.boxes;
        for (int i = 0; i < boxes.length; i++) {
            boxes[i][2] = 200;
            boxes[i][4] = 130;
            boxes[i][6] = 20;
        }
        // Entering state 40 again computes the scroll from the changed boxes.
        s.initState((byte) 40);
        assertEquals(0, scroll("scrollX"));
        // Key 48 both opens and closes the map screen.
        g.key(48);
        assertEquals(0, s.state);
        g.key(48);
        // The right soft key also closes it.
        g.key(-7);
        assertEquals(0, s.state);
    }

    @Test
    public void walkingOntoAMovingPlatformBoardsItItCarriesTheHeroAndWalkingOffLetsGo() throws Exception {
        play();
        MovingPlatform platform = (MovingPlatform) w.platforms.elementAt(0);
        at(220, 290);
        // Walking left from x 220 past the platform's right end at x 189 boards it.
        hold(52, 20);
        assertTrue(platform.ridden);
        assertEquals(platform.posY - 16 + 1, w.player.y); // standing on its top
        int x = w.player.x;
        g.frames(5);
        assertTrue(w.player.x != x);
        // Walking right off the platform ends the ride. Afterwards the hero no longer drifts.
        hold(54, 25);
        assertTrue(!platform.ridden);
        x = w.player.x;
        g.frames(5);
        assertEquals(x, w.player.x);
    }

    @Test
    public void walkingUpOffAMovingPlatformLetsGo() throws Exception {
        play();
        MovingPlatform platform = (MovingPlatform) w.platforms.elementAt(0);
        at(100, 272);
        // From just above the platform's top, three frames of key 56 land the hero on it.
        hold(56, 3);
        assertTrue(platform.ridden);
        hold(50, 4);
        assertTrue(!platform.ridden);
        int x = w.player.x, y = w.player.y;
        // Key 50 lifts the hero above the standing height, which lets go of the platform.
        assertTrue(y < platform.posY - 16);
        g.frames(5);
        assertEquals(x, w.player.x);
        assertEquals(y, w.player.y);
    }
}
