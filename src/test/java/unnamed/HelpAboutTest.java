/*
 * Opens help from the main menu with three DOWNs from row 1, giving screenState 4. Each page is
 * reached with as many DOWNs as its index, shows as state 100 with its own lines, and must scroll
 * under twenty DOWNs. RIGHT_SOFT goes back to the list, then to the main menu, and four DOWNs
 * there open the about page in state 2.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 4 and 5: the three help pages and the about page scroll, and back leaves them. */
public class HelpAboutTest extends GameHarness {
    @Test
    public void helpPagesAndAboutScrollAndGoBack() throws Exception {
        startToMenu();
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(4, MenuScreen.screenState);
        String[][] pages = { MenuScreen.introText, MenuScreen.controlsText, MenuScreen.actionCostsText };
        for (int page = 0; page < 3; page++) {
            // The count of DOWNs equals the page index, which relies on the help list's cursor
            // being back on its first row each time the list is shown again.
            for (int i = 0; i < page; i++) {
                press(DOWN);
            }
            press(FIRE);
            assertEquals(100, MenuScreen.screenState);
            assertSame(pages[page], GameMain.currentLines);
            for (int i = 0; i < 20; i++) {
                press(DOWN);
            }
            // On a text page the DOWN presses move MenuScreen.cursor, which here serves as the
            // scroll position.
            assertTrue("the page scrolls", MenuScreen.cursor > 0);
            press(RIGHT_SOFT);
            assertEquals(4, MenuScreen.screenState);
        }
        press(RIGHT_SOFT);
        assertEquals(0, MenuScreen.screenState);

        // The count assumes the main menu's cursor is back on row 1, so four DOWNs reach row 5,
        // the about entry.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(2, MenuScreen.screenState);
        assertSame(MenuScreen.aboutText, GameMain.currentLines);
        press(RIGHT_SOFT);
        assertEquals(0, MenuScreen.screenState);
    }
}
