package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuScreenTest {
    /** Plays a new game past the story's first dialogue (states 1 and 5) into state 0. */
    private static TestGame play() throws Exception {
        TestGame game = TestGame.newGame();
        for (int id = 0; id < Item.names.length; id++) {
            // one of each item id 0..10: every id that is also a state number passed on the way
            game.view.menuScreen.addItem(new Item(id));
        }
        // Stops only once play is back in state 0 and the main script is past step 1. The 30
        // presses bound the loop, so a story that never gets there fails the assertion below
        // instead of hanging.
        for (int i = 0; i < 30 && (game.view.menuScreen.state != 0 || Scene.mainScript.stepIndex < 2); i++) {
            game.key(-5);
            game.frames(3);
        }
        assertEquals(0, game.view.menuScreen.state);
        return game;
    }

    @Test
    public void stateChangesKeepTheInventory() throws Exception {
        TestGame game = play();
        GameMenuScreen screen = game.view.menuScreen;
        // the character menu and the system menu, opened and closed
        game.key(-6);
        assertEquals(98, screen.state);
        game.key(-7);
        game.key(-7);
        assertEquals(32, screen.state);
        game.key(-7);
        game.frames(3);
        assertEquals(0, screen.state);
        // Opening and closing the menus must neither drop nor merge stacks: one stack per item id,
        // each still with count 1.
        assertEquals(Item.names.length, screen.inventory.size());
        for (int i = 0; i < screen.inventory.size(); i++) {
            assertEquals(1, ((Item) screen.inventory.elementAt(i)).count);
        }
    }

    @Test
    public void fireNextToTheMerchantOpensTheShop() throws Exception {
        TestGame game = play();
        GameMenuScreen screen = game.view.menuScreen;
        Mover merchant = (Mover) screen.world.merchants.elementAt(0);
        // The hero is placed on the merchant's own position. The two frames let the world register
        // it before fire is pressed.
        screen.world.player.x = merchant.posX;
        screen.world.player.y = merchant.posY;
        game.frames(2);
        game.key(-5);
        assertEquals(22, screen.state);
    }
}
