/*
 * Marine 4 in mission 1_2 takes overwatch through option 8, which sets column 9 to 1 and leaves 1
 * point. A genestealer spawned at (12, 44) then gets the turn, and frames run until
 * Units.autoPlaying shows reaction fire by unit 4. With seed 12 that fire kills and jams (column
 * 14). On the next turn, control opens menu group 2, and option 9 clears the jam, leaving 3 points
 * and menu group 1.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Job 10: overwatch fires at a genestealer stepping into sight, a double jams, and the jam is cleared. */
public class OverwatchTest extends GameHarness {
    @Test
    public void reactionFireJamsAndIsCleared() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 1;
        newGame(1);
        startMission(1, 2);
        control(4);
        // '1' turns the marine to face down the start room toward the spawn cell, as in
        // CombatTest.
        press('1');
        press(LEFT_SOFT);
        menuOption(8);
        assertEquals(1, Units.units[4][9]);
        assertEquals("overwatch costs 2", 1, Units.units[4][8]);
        Units.spawn(2, 12, 44, 0, new int[] { 0 });
        endTurn();
        press(FIRE);
        // Up to 3000 frames wait for the genestealer to step into sight; the seed is set only once
        // reaction fire has begun, so it fixes just that fire's dice.
        for (int i = 0; i < 3000 && !Units.autoPlaying; i++) {
            frames(1);
        }
        assertTrue("reaction fire", Units.autoPlaying);
        assertEquals(4, Units.autoUnit);
        GameMain.random = new Random(12);
        settle();
        // The genestealer is gone from (12, 43), the cell it stepped into.
        assertEquals("two 6s kill", -1, Units.unitAt(12, 43));
        assertEquals("and a double jams", 1, Units.units[4][14]);
        untilTurnOf(0);
        press(FIRE);
        control(4);
        assertEquals("the jammed menu", 2, MissionGame.menuTarget);
        press(LEFT_SOFT);
        menuOption(9);
        assertEquals(0, Units.units[4][14]);
        assertEquals(3, Units.units[4][8]);
        assertEquals("the menu reopens", 1, MissionGame.menuTarget);
    }
}
