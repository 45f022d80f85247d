package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoreTest {
    private static TestGame game;

    @BeforeClass
    public static void start() throws Exception {
        game = new TestGame();
    }

    /**
     * Glyph codes start at 100, so glyph i is code 100 + i and a wrapped line's first code shows
     * where the break fell.
     */
    private static int[] glyphs(int n) {
        int[] t = new int[n];
        for (int i = 0; i < n; i++) {
            t[i] = 100 + i;
        }
        return t;
    }

    /** GameView's loader reads item.bin: the potions, the equipment categories, the prices. */
    @Test
    public void itemTableIsReadColumnByColumn() {
        assertEquals(11, Item.category.length);
        assertEquals(0, Item.category[0]);
        assertEquals(50, Item.hpBonus[0]);
        assertEquals(1, Item.category[1]);
        assertEquals(30, Item.mpBonus[1]);
        assertEquals(20, Item.category[3]);
        assertEquals(5, Item.attackBonus[3]);
        assertTrue(Item.stackable[0]);
        assertFalse(Item.stackable[3]);
        assertEquals(150, Item.price[7]);
        assertEquals(24, Item.descriptions[0].length);
    }

    /** The font's glyphs are 12 px wide: a line of 240 px holds 20 glyphs, the 21st wraps. */
    @Test
    public void wrapBreaksAtTheWidthAndLayoutRevealsAPrefix() {
        TextMeasurer tm = TextMeasurer.getInstance();
        // Three glyphs at 12 px each measure 36 px.
        assertEquals(36, tm.measure(glyphs(3)));
        assertEquals(1, tm.wrap(glyphs(20), 240).length);
        // 45 glyphs at 20 per line wrap into 20, 20 and 5.
        int[][] lines = tm.wrap(glyphs(45), 240);
        assertEquals(3, lines.length);
        assertEquals(20, lines[1].length);
        assertEquals(5, lines[2].length);
        // The second line starts with the 21st glyph, code 100 + 20.
        assertEquals(120, lines[1][0]);
        // Empty text still gives one (empty) line, not none.
        assertEquals(1, tm.wrap(new int[0], 240).length);
        // a dialogue is laid out into the scene's line cache; the typewriter shows a prefix
        Scene scene = game.view.menuScreen;
        scene.allocateTextPages(1);
        // 25 of 30 glyphs revealed: a full first line of 20, then 5.
        scene.setRevealedText(glyphs(30), 25, 240);
        assertEquals(2, scene.textPages[0].length);
        assertEquals(5, scene.textPages[0][1].length);
        // The whole 30-glyph page fills the second line with the remaining 10.
        scene.setTextPage(glyphs(30), 0, 240);
        assertEquals(10, scene.textPages[0][1].length);
    }

    /** Hero sprite, attack sequence 10: frames 1, 1, 2, 1 of 2 ticks; frame 2 has the attack box. */
    @Test
    public void spriteAnimatesAndMirrorsItsBoxes() {
        Sprite s = new Sprite(ResourceLoader.load("/role", false, 0), 100, 200);
        s.setSequence(10);
        // Loop mode -1 plays the sequence once; 0 repeats it.
        s.setLoopMode(-1);
        assertNull(s.getBox(1));
        // Five ticks of 2 each reach the third entry, the one with the attack box.
        for (int i = 0; i < 5; i++) {
            s.nextFrame();
        }
        assertEquals(2, s.getFrame());
        // Boxes are placed relative to the sprite's position (100, 200).
        assertArrayEquals(new int[] {90, 160, 20, 40}, s.getBox(0));
        assertArrayEquals(new int[] {60, 170, 30, 20}, s.getBox(1));
        s.setDirection((byte) 1);
        // Facing the other way mirrors a box around x 100: 200 - 60 - 30 = 110.
        assertArrayEquals(new int[] {110, 170, 30, 20}, s.getBox(1));
        // played once: it stops on its last frame and reports done
        for (int i = 0; i < 20; i++) {
            s.nextFrame();
        }
        assertTrue(s.isDone());
        assertEquals(3, s.getFrame());
        // looping: it starts over
        s.setSequence(10);
        s.setLoopMode(0);
        for (int i = 0; i < 9; i++) {
            s.nextFrame();
        }
        assertTrue(s.isDone());
        assertEquals(0, s.getFrame());
    }
}
