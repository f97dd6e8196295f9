package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: the flamer burns flame targets, runs out of fuel after six and reloads. */
public class FlamerTest extends GameHarness {
    @Test
    public void flamesTargetsAndReloads() throws Exception {
        startToMenu();
        newGame(1);
        startMission(0, 3);
        // the flamer at (5, 5) goes through the door (9, 7) to (12, 12), facing the nine targets
        control(0);
        walk(DOWN, 2);
        walk(RIGHT, 3);
        press('1');
        press(FIRE);
        walk(RIGHT, 4);
        walk(DOWN, 5);
        press(LEFT_SOFT);
        menuOption(14);
        for (int x = 13; x <= 19; x++) {
            aim(x, 12);
            press(FIRE);
        }
        int[][] targets = MissionGame.reinforcements;
        for (int t = 0; t < 6; t++) {
            assertEquals("burnt", 0, targets[t][0]);
        }
        assertEquals("no fuel for the seventh", 19, targets[6][0]);
        assertEquals(0, Units.units[0][10]);
        assertEquals("a flame stays for the round", 13, Units.flames[0][0]);
        press(LEFT_SOFT);
        menuOption(10);
        assertEquals("reloaded", 6, Units.units[0][10]);
        menuOption(14);
        aim(19, 12);
        press(FIRE);
        assertEquals(0, targets[6][0]);
    }
}
