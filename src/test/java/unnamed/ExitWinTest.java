package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 10 and 13: terminators open doors and leave by an exit, and the turn's end wins the mission. */
public class ExitWinTest extends GameHarness {
    @Test
    public void squadLeavesByTheExitAndWins() throws Exception {
        startToMenu();
        newGame(1);
        startMission(0, 1);
        // the squad stands at (5..7, 5) facing down; the doors are (9, 7) and (16, 7), the exit (30, 7)
        for (int unit = 0; unit < 3; unit++) {
            control(unit);
            walk(DOWN, 2);
            walk(RIGHT, 3 - unit);
            if (unit == 0) {
                press('1');
                press(FIRE);
                walk(RIGHT, 7);
                press(FIRE);
                walk(RIGHT, 15);
            } else {
                walk(RIGHT, 22);
            }
            assertEquals("left the map", 0, Units.units[unit][0]);
            assertEquals(unit + 1, MissionGame.killTally);
        }
        press(LEFT_SOFT);
        menuOption(2);
        endTurn();
        assertEquals("result screen", 8, MissionGame.gameState);
        assertSame(MissionGame.tutorialWonText, GameMain.currentLines);
        assertEquals(2, MissionGame.gridPlayer[0][1]);
        press(FIRE);
        assertEquals("back to the campaign", 2, GameStateRouter.state);
    }
}
