package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void newGameReachesPlayOnMapZeroWithTheHeroInTheWorld() throws Exception {
        TestGame game = TestGame.newGame();
        GameMenuScreen play = game.view.menuScreen;
        assertSame(play, game.view.currentScene);
        assertEquals(0, Scene.mapId);
        assertNotNull(play.world.player);
        assertTrue(play.world.player.hp > 0);
        // the story opens with a dialogue (state 5); fire ends it and play goes on in state 0
        for (int i = 0; i < 10 && play.state != 0; i++) {
            game.key(53);
            game.frames(3);
        }
        assertEquals(0, play.state);
    }
}
