/*
 * JUnit tests that drive the game through TestGame while a stub Host stands in for the emulator
 * behind MIDletBridge. They check that music pauses on hide and resumes on the next key, that each
 * map plays its own track, and that sound off plays nothing. They also check that quitting from
 * the title destroys the MIDlet and ends its loop. Finally they check that a failed page request
 * leaves the title menu running. The @After hook removes the Host so no test sees another test's
 * stub.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

public class AppTest {
    /** The host side the MIDlet reaches through MIDletBridge: records quits and page requests. */
    static final class Host implements MicroEmulator {
        boolean destroyed;
        String request;

        public RecordStoreManager getRecordStoreManager() { return null; }
        public Launcher getLauncher() { return null; }
        public String getAppProperty(String key) { return null; }
        public InputStream getResourceAsStream(String name) { return null; }
        public void notifyDestroyed(MIDletContext context) { destroyed = true; }
        public void destroyMIDletContext(MIDletContext context) {}
        public int checkPermission(String permission) { return 1; }
        /**
         * Records the URL before throwing, so a test can check that the request was made and that
         * the exception did not stop the game.
         */
        public boolean platformRequest(String url) {
            request = url;
            throw new IllegalStateException("this host cannot open " + url);
        }
    }

    @After
    public void noHost() {
        MIDletBridge.setMicroEmulator(null);
    }

    /** A new game with sound on, played past the story's first dialogue into state 0. */
    private static TestGame playWithSound() throws Exception {
        TestGame game = TestGame.newGame(-6);
        // Presses -5 with three frames between presses, at most 30 times, until state is 0 and the
        // main script has reached step 2.
        for (int i = 0; i < 30 && (game.view.menuScreen.state != 0 || Scene.mainScript.stepIndex < 2); i++) {
            game.key(-5);
            game.frames(3);
        }
        assertEquals(0, game.view.menuScreen.state);
        return game;
    }

    private static void assertPlaying(TestGame game, int track) {
        assertEquals(track, game.view.musicId);
        assertEquals(Player.STARTED, game.view.musicPlayer.player.getState());
    }

    @Test
    public void hidingPausesAndTheNextKeyResumesWithMusic() throws Exception {
        TestGame game = playWithSound();
        game.view.hideNotify();
        assertNull(game.view.musicPlayer.player);
        // the first key only resumes: the left soft key does not open the character menu yet
        game.key(-6);
        assertEquals(0, game.view.menuScreen.state);
        assertPlaying(game, 1);
        game.key(-6);
        assertEquals(98, game.view.menuScreen.state);
    }

    @Test
    public void eachMapPlaysItsTrackAndLeavingStopsIt() throws Exception {
        TestGame game = playWithSound();
        GameMenuScreen play = game.view.menuScreen;
        assertPlaying(game, 1);
        // the hero steps onto the exit to map 1
        Portal exit = (Portal) play.world.portals.elementAt(0);
        // Puts the camera on the bottom middle of the first portal. The loop then runs up to 10
        // frames until the scene changes.
        play.world.centerCameraOn(exit.left + exit.width / 2, exit.top + exit.height);
        for (int i = 0; i < 10 && game.view.currentScene == play; i++) {
            game.frames(1);
        }
        assertTrue(game.view.currentScene == game.view.loadingScene);
        // No player exists while the loading scene is up, so the old track has stopped.
        assertNull(game.view.musicPlayer.player);
        game.runUntilScene(play);
        assertEquals(1, Scene.mapId);
        assertPlaying(game, exit.musicId);
    }

    @Test
    public void soundOffPlaysNothing() throws Exception {
        TestGame game = TestGame.newGame();
        game.frames(20);
        assertNull(game.view.musicPlayer.player);
    }

    /** The title menu without a save: new game, sound, more games, quit; up from the top wraps. */
    private static TestGame title(Host host) throws Exception {
        TestGame game = new TestGame();
        game.key(-7);
        game.runUntilScene(game.view.mainScene);
        // The host is set only once the title is up, so the earlier startup steps run without it.
        MIDletBridge.setMicroEmulator(host);
        return game;
    }

    @Test
    public void quitFromTheTitleEndsTheMidlet() throws Exception {
        Host host = new Host();
        TestGame game = title(host);
        game.view.startGame();
        // gameThread is private, so reflection fetches the running loop to check later that it has
        // ended.
        Field field = GameView.class.getDeclaredField("gameThread");
        field.setAccessible(true);
        Thread loop = (Thread) field.get(game.view);
        // With the entries new game, sound, more games and quit, pressing up from entry 0 wraps to
        // quit, and -5 selects it.
        game.key(-1);
        game.key(-5);
        assertTrue(host.destroyed);
        // the game loop ends with the MIDlet
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void moreGamesAsksTheHostAndAFailureLeavesTheGameRunning() throws Exception {
        Host host = new Host();
        TestGame game = title(host);
        // Pressing up twice goes from entry 0 to 3 and then to 2, which is more games, before -5
        // selects it.
        game.key(-1);
        game.key(-1);
        game.key(-5);
        assertTrue(host.request.startsWith("http://"));
        assertEquals(1, game.view.mainScene.state);
        // One press down moves from more games to quit, which shows the menu still takes keys
        // after the failed request.
        game.key(-2);
        assertEquals(3, game.view.mainScene.cursor);
    }
}
