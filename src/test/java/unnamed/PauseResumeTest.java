/*
 * Pauses mission 1_2 with RIGHT_SOFT and continues with FIRE, checks that hiding and showing the
 * view pauses it, and visits settings from the pause menu. It then plays into turn 2 and records
 * the type and position of the first 30 units. Next it leaves through the pause menu and quits
 * from the main menu, waiting for the view thread to end. Finally it resets static fields by hand,
 * starts again over the same in-memory record stores, and expects the saved mission at its saved
 * turn with the same units.
 */
package unnamed;

import static org.junit.Assert.*;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import org.junit.Test;

/** Jobs 14 and 15: the pause menu, and a mission left by it resumed after quitting and starting again. */
public class PauseResumeTest extends GameHarness {
    @Test
    public void pauseContinueLeaveQuitAndResume() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 1;
        newGame(1);
        startMission(1, 2);
        press(RIGHT_SOFT);
        assertEquals("paused", 2, GameView.gameState);
        assertEquals(3, MenuScreen.screenState);
        press(FIRE);
        assertEquals("continued", 3, GameView.gameState);
        // hideNotify then showNotify stand for the MIDlet going to the background and coming back;
        // one frame lets the view switch to the pause screen.
        SpaceHulkMidlet.gameView.hideNotify();
        SpaceHulkMidlet.gameView.showNotify();
        frames(1);
        assertEquals("hidden: paused", 3, MenuScreen.screenState);
        press(DOWN);
        press(FIRE);
        assertEquals("settings", 1, MenuScreen.screenState);
        press(RIGHT_SOFT);
        assertEquals(3, MenuScreen.screenState);
        press(FIRE);

        endTurn();
        press(FIRE);
        untilTurnOf(0);
        // Columns 0 to 2 of each unit (type, x and y) are copied at the start of turn 2 to compare
        // after the reload.
        int[][] positions = new int[30][];
        for (int u = 0; u < 30; u++) {
            positions[u] = new int[] { Units.units[u][0], Units.units[u][1], Units.units[u][2] };
        }
        // FIRE leaves the between-turns screen and RIGHT_SOFT pauses; UP then FIRE picks the pause
        // menu's entry that leaves the mission for the main menu.
        press(FIRE);
        press(RIGHT_SOFT);
        press(UP);
        press(FIRE);
        assertEquals("the main menu", 0, MenuScreen.screenState);
        // UP wraps the main menu cursor to its last row, as MainMenuTest shows; FIRE picks it and
        // the second FIRE confirms the quit.
        press(UP);
        press(FIRE);
        press(FIRE);
        // The harness keeps the view thread asleep for Integer.MAX_VALUE milliseconds, so it is
        // interrupted to let it run to its end; join waits up to 5 seconds before instance is
        // checked.
        Thread view = GameView.thread;
        view.interrupt();
        view.join(5000);
        assertNull("quit", SpaceHulkMidlet.instance);

        // a new start over the same record stores
        GameMain.loadStep = 0;
        GameMain.assetsLoaded = false;
        GameView.firstPaint = true;
        MenuScreen.screenState = 0;
        MenuScreen.cursor = 1;
        MissionGame.hasSavedCursor = false;
        MissionGame.chapter = 0;
        MissionGame.selectedSlot = 0;
        Units.reset();
        startToMenu();
        newGame(1);
        // hasSavedCursor being true shows the save was found, and the cursor is placed on chapter
        // 1, slot 2, the mission that was left.
        assertTrue(MissionGame.hasSavedCursor);
        assertEquals(1, MissionGame.chapter);
        assertEquals(2, MissionGame.selectedSlot);
        press(FIRE);
        assertEquals("its saved turn", 2, MissionGame.turnNumber);
        for (int u = 0; u < 30; u++) {
            assertEquals(positions[u][0], Units.units[u][0]);
            assertEquals(positions[u][1], Units.units[u][1]);
            assertEquals(positions[u][2], Units.units[u][2]);
        }
        // Entering the saved mission clears the flag, so the save is read only once.
        assertFalse("loaded once", MissionGame.hasSavedCursor);
    }
}
