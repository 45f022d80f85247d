package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the host starts. It builds one GameView on the first start and only shows it again
 * when the host resumes it.
 */
public final class GameMidlet extends MIDlet {
    private GameView view;

    protected void startApp() {
        // The host calls startApp again on every resume, but the view is built and started only
        // once.
        if (view == null) {
            view = new GameView(this);
            Display.getDisplay(this).setCurrent(view);
            view.startGame();
        } else {
            Display.getDisplay(this).setCurrent(view);
        }
    }

    protected void pauseApp() {
        if (view != null) {
            view.pauseGame();
        }
    }

    /**
     * The view is null if the host destroys the MIDlet before its first start.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (view != null) {
            view.musicPlayer.stop();
        }
        notifyDestroyed();
    }
}
