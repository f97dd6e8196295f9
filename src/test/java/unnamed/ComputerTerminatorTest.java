package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: a computer terminator turn heads for its goal and leaves by an exit. */
public class ComputerTerminatorTest extends GameHarness {
    @Test
    public void terminatorLeavesByAnExit() throws Exception {
        startToMenu();
        newGame(2);
        for (int i = 0; i < 20; i++) {
            press('*');
        }
        startMission(1, 5);
        // the genestealer player places the arriving blips first
        placeArrivals();
        untilTurnOf(0);
        // a terminator brought next to the exit (41, 38) for the test
        Units.units[0][1] = 40;
        Units.units[0][2] = 38;
        Units.units[0][3] = 1;
        press(FIRE);
        untilTurnOf(1);
        assertEquals(1, MissionGame.killTally);
        assertEquals(9, count(1));
    }
}
