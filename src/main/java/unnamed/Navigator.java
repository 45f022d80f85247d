package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The SDK core as the game sees it: it takes the game's font, screen size and soft-key codes,
 * opens the SDK menu over a GameScreen, turns the game's keys into widget keys for the top
 * screen and paints the screens. It is ready when the player goes back to the game.
 */
public final class Navigator extends Fonts implements ClickListener {
    private static Navigator instance;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public MIDlet midlet;
    /** reply of the last ResultTask: 0 none yet, 1 the reply was "0", 2 any other reply */
    public int status;
    private boolean ready;

    public static Navigator getInstance() {
        if (instance == null)
            instance = new Navigator();
        return instance;
    }

    /**
     * Opens the grid menu over a GameScreen and asks the service about the given group.
     */
    public void enterLevel(int group) {
        // These are cleared before the lookup thread starts, so an earlier reply or return is not
        // taken for this one.
        ready = false;
        status = 0;
        GameScreen base = new GameScreen();
        base.listener = this;
        Screens.screens[0] = base;
        Screens.screens[1] = new MainMenuScreen();
        // The service is asked on its own thread, and status changes whenever it replies.
        new Thread(new ResultTask(this, group)).start();
    }

    /**
     * Takes a game key code (50 up, 56 down, 52 left, 54 right, 53 fire, or a soft-key code)
     * and runs the top screen with it.
     */
    public void navigate(int key) {
        // Keys not listed map to 0, which is no widget key.
        int code = 0;
        if (key == 50)
            code = 1;
        else if (key == 56)
            code = 6;
        else if (key == 52)
            code = 2;
        else if (key == 54)
            code = 5;
        else if (key == 53)
            code = 8;
        else if (key == leftSoftKey)
            code = 99;
        else if (key == rightSoftKey)
            code = 98;
        keyCode = code;
        // Screen 1, the menu, gets the keys while it exists; otherwise the base screen gets them.
        Object top = Screens.screens[1] != null ? Screens.screens[1] : Screens.screens[0];
        if (top != null)
            ((Screen) top).update();
        // Reset so the key acts for this update only.
        keyCode = 0;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The base screen's soft keys: left opens the grid menu again, right goes back to the game.
     */
    public void onClick(Object source, int command) {
        if (command == -2)
            Screens.screens[1] = new MainMenuScreen();
        else if (command == -3)
            ready = true;
    }

    public void paint(Graphics g) {
        // Screens are painted in index order, so the menu draws over the base screen.
        for (int i = 0; i < Screens.screens.length; i++)
            if (Screens.screens[i] != null)
                ((Screen) Screens.screens[i]).drawScreen(g);
        // Restores the full-screen clip that a screen may have narrowed.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
