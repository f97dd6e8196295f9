/*
 * Paints one frame of the main menu into a fresh 176x220 image and looks for label-coloured pixels
 * in a 60x20 block at its bottom left. It then checks the cursor: it starts on row 1, UP wraps it
 * to row 6, and row 3 opens the settings.
 */
package unnamed;

import static org.junit.Assert.*;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 2: the main menu shows its soft key label, its cursor wraps, and fire picks a row. */
public class MainMenuTest extends GameHarness {
    @Test
    public void cursorWrapsAndPicksARow() throws Exception {
        startToMenu();
        Image shown = Image.createImage(176, 220);
        SpaceHulkMidlet.gameView.paint(shown.getGraphics());
        int[] corner = new int[60 * 20];
        // getRGB fills the 1200-entry array from columns 0 to 59 and rows 196 to 215, with a scan
        // length of 60.
        shown.getRGB(corner, 0, 60, 0, 196, 60, 20);
        boolean label = false;
        for (int i = 0; i < corner.length; i++) {
            // A pixel counts when its red is at least 0x60 and its blue exceeds its red by at
            // least 0x50, for example red 0x60 with blue 0xB0; one such pixel is enough.
            label |= (corner[i] >> 16 & 0xff) >= 0x60 && (corner[i] & 0xff) - (corner[i] >> 16 & 0xff) >= 0x50;
        }
        assertTrue("the left soft key's label sits on the screen's bottom edge", label);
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
