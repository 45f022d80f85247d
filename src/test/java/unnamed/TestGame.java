package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Runs the game as GameMidlet and the host do, without the host: one GameView, frames driven one
 * by one (the game thread's tick, then a paint), keys pressed and released as the canvas gets them.
 */
final class TestGame {
    final GameView view;
    final Image image;
    private final Graphics screen;

    TestGame() throws Exception {
        TestDevice.init();
        GameMidlet midlet = new GameMidlet();
        // the emulator finds images through the current MIDlet's class
        MIDletBridge.setCurrentMIDlet(midlet);
        view = new GameView(midlet);
        // This 240x320 image stands in for the screen; pixel() reads the last frame painted into
        // it.
        image = Image.createImage(240, 320);
        screen = image.getGraphics();
    }

    /**
     * A new game from the title with sound off, run until play is on map 0: the story's first
     * step changes the map once more, so the menu screen is waited for twice.
     */
    static TestGame newGame() throws Exception {
        return newGame(-7);
    }

    /** The same with the answer to the sound prompt: -6 sound on, -7 sound off. */
    static TestGame newGame(int soundKey) throws Exception {
        TestGame game = new TestGame();
        game.key(soundKey);
        game.runUntilScene(game.view.mainScene);
        game.key(53);
        game.runUntilScene(game.view.menuScreen);
        // Wait up to 100 frames for the menu screen to be left; otherwise the next wait would
        // return at once on the old menu.
        for (int i = 0; i < 100 && game.view.currentScene == game.view.menuScreen; i++) {
            game.frames(1);
        }
        game.runUntilScene(game.view.menuScreen);
        return game;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.currentScene.tick();
            view.paint(screen);
        }
    }

    /** The colour (0xRRGGBB) of the last painted frame at (x, y). */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the result can be compared with 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    void key(int code) {
        view.keyPressed(code);
        view.keyReleased(code);
        // One frame runs after the release, so the key's effect is ticked and painted before the
        // caller looks.
        frames(1);
    }

    void runUntilScene(Scene scene) {
        // Gives up silently after 500 frames; the two extra frames let the new scene tick and
        // paint before asserts.
        for (int i = 0; i < 500 && view.currentScene != scene; i++) {
            frames(1);
        }
        frames(2);
    }
}
