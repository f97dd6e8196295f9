package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the main menu's cursor wraps, and fire picks a row. */
public class MainMenuTest extends GameHarness {
    @Test
    public void cursorWrapsAndPicksARow() throws Exception {
        startToMenu();
        assertEquals(1, MenuScreen.cursor);
        press(UP);
        assertEquals("wraps to the last row", 6, MenuScreen.cursor);
        press(DOWN);
        assertEquals(1, MenuScreen.cursor);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals("row 3 opens the settings", 1, MenuScreen.screenState);
    }
}
