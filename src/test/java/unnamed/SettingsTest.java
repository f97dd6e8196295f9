/*
 * Checks that settings changed through the menu outlive a reload: it turns music and sound effects
 * off and sets the difficulty to 2, goes back to the menu, then overwrites the three statics and
 * expects loadAllSaves to restore the stored values.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3 and 16: music, sound effects and difficulty, kept in record store slot 1 and read back at the next start. */
public class SettingsTest extends GameHarness {
    @Test
    public void settingsAreKeptInSlotOne() throws Exception {
        startToMenu();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertTrue("the menu's music plays", GameMain.musicPlaying);
        press(FIRE);
        assertFalse("music off", GameMain.midiEnabled);
        assertFalse("and stopped", GameMain.musicPlaying);
        press(DOWN);
        press(FIRE);
        assertFalse("sound effects off", GameMain.soundEnabled);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("hard", 2, GameStateRouter.difficulty);
        press(RIGHT_SOFT);
        assertEquals("back to the menu", 0, MenuScreen.screenState);

        // Setting the opposite values first means the asserts below pass only if loadAllSaves
        // really reads them back from storage.
        GameMain.midiEnabled = true;
        GameMain.soundEnabled = true;
        GameStateRouter.difficulty = 0;
        GameMain.menuScreen.loadAllSaves();
        assertFalse(GameMain.midiEnabled);
        assertFalse(GameMain.soundEnabled);
        assertEquals(2, GameStateRouter.difficulty);
    }
}
