package unnamed;

import javax.microedition.media.Player;

/** Holds the background music player that GameView creates for /music/<id>.mid. */
public final class MusicPlayer {
    public Player player;

    /** Stops and releases the current player, if any. */
    public void stop() {
        if (player == null)
            return;
        // A failing stop is ignored so that the player is still closed and cleared. A second call
        // does nothing.
        try {
            player.stop();
        } catch (Exception e) {
        }
        player.close();
        player = null;
    }
}
