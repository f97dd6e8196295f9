/*
 * On difficulty 1 in mission 1_2, marine 4 turns to face a genestealer spawned three cells below
 * and shoots it through option 5, first missing and then killing. A second genestealer spawned in
 * the next cell is killed in close combat through option 12. Column 8 falls by one for each
 * attack, from 2 to 1 to 0.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Job 10: a shot and close combat, aimed and resolved through MissionGame's targeting. */
public class CombatTest extends GameHarness {
    @Test
    public void shotAndCloseCombatThroughTargeting() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 1;
        newGame(1);
        startMission(1, 2);
        // the marine at (10, 41) turns to face down the start room
        control(4);
        press('1');
        Units.spawn(2, 10, 44, 0, new int[] { 0 });
        press(LEFT_SOFT);
        menuOption(5);
        aim(10, 44);
        // Seeds 0, 15 and 20 fix the dice named in the assertion messages: 2 and 5 miss, a 6
        // kills, and a 6 beats the best of 4, 3 and 2.
        GameMain.random = new Random(0);
        press(FIRE);
        assertTrue("missed: 2 and 5", Units.unitAt(10, 44) != -1);
        assertEquals(2, Units.units[4][8]);
        GameMain.random = new Random(15);
        press(FIRE);
        assertEquals("a 6 kills", -1, Units.unitAt(10, 44));
        assertEquals(1, MissionGame.killCount);
        assertEquals(1, Units.units[4][8]);

        Units.spawn(2, 10, 42, 0, new int[] { 0 });
        press(LEFT_SOFT);
        menuOption(12);
        aim(10, 42);
        GameMain.random = new Random(20);
        press(FIRE);
        // Winning close combat leaves the marine in place at (10, 41) and empties (10, 42).
        assertEquals("6 against the best of 4, 3, 2", 4, Units.unitAt(10, 41));
        assertEquals(-1, Units.unitAt(10, 42));
        assertEquals(2, MissionGame.killCount);
        assertEquals(0, Units.units[4][8]);
    }
}
