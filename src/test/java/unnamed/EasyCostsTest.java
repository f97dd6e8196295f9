/*
 * On difficulty 0 in mission 1_1, marine 3 turns about with '7' and keeps all 4 points. UP and
 * RIGHT then cost one point each, leaving 2 points and the marine at (10, 40).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10 on easy: every action costs one point and turning nothing. */
public class EasyCostsTest extends GameHarness {
    @Test
    public void easyTurnsAreFreeAndStepsCostOne() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 0;
        newGame(1);
        startMission(1, 1);
        control(3);
        int[] marine = Units.units[3];
        press('7');
        assertEquals("turned about", 3, marine[3]);
        assertEquals(4, marine[8]);
        // settle lets each step's movement finish before the next key is pressed and before the
        // points and position are read.
        press(UP);
        settle();
        press(RIGHT);
        settle();
        assertEquals("a step back costs one", 2, marine[8]);
        assertEquals(10, marine[1]);
        assertEquals(40, marine[2]);
    }
}
