package unnamed;

/**
 * The base screen when the SDK is opened from the game: the menu then offers "back to game".
 */
public class GameScreen extends Screen {
}
