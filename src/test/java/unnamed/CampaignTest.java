/*
 * Walks the campaign screen after a terminator-side new game. UP and DOWN move MissionGame.chapter
 * within rows 0 to 2 without wrapping, and FIRE on the locked row 2 leaves menuState at 0. FIRE on
 * column 0 of row 1 shows that chapter's briefing until RIGHT_SOFT. Twenty '*' presses open cells
 * in both grids, and mission 2_6 is started and then paused back to the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: the campaign grid, a chapter's text, starting a mission, the unlock and back to the menu. */
public class CampaignTest extends GameHarness {
    @Test
    public void gridTextMissionUnlockAndBack() throws Exception {
        startToMenu();
        newGame(1);
        assertEquals(0, MissionGame.chapter);
        press(UP);
        assertEquals("row 0 is the first", 0, MissionGame.chapter);
        press(DOWN);
        press(DOWN);
        assertEquals(2, MissionGame.chapter);
        press(DOWN);
        assertEquals("and row 2 the last", 2, MissionGame.chapter);
        press(FIRE);
        assertEquals("a closed chapter does nothing", 0, MissionGame.menuState);
        press(UP);
        press(FIRE);
        assertEquals("column 0 shows the chapter text", 1, MissionGame.menuState);
        assertSame(MissionGame.briefings[1], GameMain.currentLines);
        press(RIGHT_SOFT);
        assertEquals(0, MissionGame.menuState);

        // From column 0, six RIGHTs land on slot 6 of chapter 1, which still reads 0 in the active
        // grid before the unlock.
        for (int i = 0; i < 6; i++) {
            press(RIGHT);
        }
        assertEquals(6, MissionGame.selectedSlot);
        assertEquals(0, MissionGame.activeGrid[1][6]);
        for (int i = 0; i < 20; i++) {
            press('*');
        }
        assertEquals("twenty presses open every cell", 1, MissionGame.gridPlayer[1][6]);
        // The alternate grid is checked as well, so the '*' presses change gridAlt and not only
        // gridPlayer.
        assertEquals(4, MissionGame.gridAlt[2][0]);

        // DOWN leaves selectedSlot as it was, so the cursor moves to chapter 2 in the same column
        // 6.
        press(DOWN);
        assertEquals(6, MissionGame.selectedSlot);
        press(FIRE);
        assertEquals("mission 2_6 started", 0, GameStateRouter.state);
        assertEquals(2, MissionGame.chapter);
        // LEFT_SOFT and then RIGHT_SOFT inside the mission end on the pause screen: gameState 2
        // with screenState 3.
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(2, GameView.gameState);
        assertEquals(3, MenuScreen.screenState);
    }
}
