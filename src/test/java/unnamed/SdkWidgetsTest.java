/*
 * Drives the SDK widgets headlessly through the static Engine.InputState. Each test writes a key
 * code or pointer position there, calls the widget's update or handlePointer, then checks indexes,
 * texts, Screens slots or the command a listener got. The grid menu needs Screens.itemFlags and
 * Screens.screens[0] set before the MainMenuScreen is built.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SdkWidgetsTest {
    /**
     * Starts at -9 so a test can tell whether the listener ran at all.
     */
    private final int[] got = { -9 };
    private final ClickListener record = (source, command) -> got[0] = command;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        Engine.InputState.screenWidth = 240;
        Engine.InputState.screenHeight = 320;
    }

    /**
     * The code is cleared after the update so a later update does not see the same press.
     */
    private static void key(Widget w, int code) {
        Engine.InputState.keyCode = code;
        w.update();
        Engine.InputState.keyCode = 0;
    }

    private static MainMenuScreen openMenu() {
        // Entry 5 is the only disabled entry, so firing it shows that a disabled entry leaves the
        // menu open.
        Screens.itemFlags = new boolean[] { true, true, true, true, true, false, true, true };
        Screens.screens[0] = new GameScreen();
        MainMenuScreen menu = new MainMenuScreen();
        Screens.screens[1] = menu;
        return menu;
    }

    @Test
    public void gridMenuMovesFiresAndCloses() {
        MainMenuScreen menu = openMenu();
        // Each key is checked against the index expected right after it, so a failure names its
        // step.
        int[] keys = { 6, 1, 5, 6, 2, 2, 1, 1, 1, 5, 5, 5 };
        int[] want = { 7, 4, 5, 7, 6, 6, 3, 0, 0, 1, 2, 2 };
        for (int i = 0; i < keys.length; i++) {
            key(menu, keys[i]);
            assertEquals("step " + i, want[i], menu.dialog.index);
        }
        Navigator.getInstance().paint(Image.createImage(240, 320).getGraphics());
        // Set to -1 so that the later check for 5 passes only if firing the entry wrote the mode.
        Screens.settings.mode = -1;
        key(menu, 6);
        key(menu, 5);
        key(menu, 5);
        key(menu, 8);
        assertSame("disabled entry 5 keeps the menu", menu, Screens.screens[1]);
        key(menu, 2);
        key(menu, 2);
        key(menu, 8);
        assertNull(Screens.screens[1]);
        assertEquals(5, Screens.settings.mode);
        Screens.screens[1] = menu = openMenu();
        // An unhandled code such as 99 closes the menu, clearing slot 1.
        key(menu, 99);
        assertNull(Screens.screens[1]);
    }

    @Test
    public void listRowsAndValues() {
        NavigationMenu list = new NavigationMenu();
        Text first = new Text(new String[] { "1", "2", "3" }, 0, Fonts.small);
        IconMenuItem icon = new IconMenuItem(0, 200);
        icon.setIcon(Image.createImage(16, 16));
        icon.setPanel(first);
        Text second = new Text(new String[] { "x", "y" }, 0, Fonts.small);
        list.addItem(icon);
        list.addItem(new ListRow(0, "B", Fonts.small, second, 200));
        list.setIndex(0);
        key(list, 5);
        assertEquals(1, first.index);
        key(list, 6);
        assertEquals(1, list.index);
        key(list, 2);
        assertEquals("y", second.text);
        key(list, 1);
        assertEquals(0, list.index);
        assertEquals("2", first.text);
    }

    @Test
    public void scrollablePanelSteps() {
        ScrollablePanel panel = new ScrollablePanel();
        for (int i = 0; i < 3; i++)
            panel.addItem(new BaseItem("i"));
        panel.listener = record;
        panel.setIndex(0);
        // With three items, two moves reach the last index 2 and a third stays there. The listener
        // receives the new index as its command each time.
        int[] keys = { 5, 5, 5, 2 };
        int[] want = { 1, 2, 2, 1 };
        for (int i = 0; i < keys.length; i++) {
            key(panel, keys[i]);
            assertEquals(want[i], panel.index);
            assertEquals(want[i], got[0]);
        }
        // wrapping up from the top with fewer items than slots stays at the first one
        assertEquals(0, ScrollCalc.scrollOffset(true, 0, -1, 5, 3));
    }

    @Test
    public void tapReachesButtonListener() {
        Button button = new Button("OK", Fonts.small);
        button.x = 10;
        button.y = 10;
        button.listener = record;
        // A tap at 200,200 lies outside the button at 10,10, so got keeps -9. A tap at 12,12 lies
        // inside and delivers command 1.
        Engine.InputState.pointerX = 200;
        Engine.InputState.pointerY = 200;
        button.handlePointer();
        assertEquals(-9, got[0]);
        Engine.InputState.pointerX = 12;
        Engine.InputState.pointerY = 12;
        button.handlePointer();
        assertEquals(1, got[0]);
    }
}
