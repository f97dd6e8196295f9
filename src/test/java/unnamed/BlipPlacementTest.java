/*
 * Drives a genestealer-side game through key presses. In mission 0_1 it places three blips, one at
 * each entry point the cursor shows, and checks that actionMode drops from 2 to 0. It then
 * converts one blip through menu option 13. After that it opens chapter 1 with twenty '*' presses
 * and plays mission 1_2, checking that placing (actionMode 2) returns at the genestealers' turn
 * once the terminators have had theirs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Job 11: the genestealer player places arriving blips at entry points and converts one from its menu. */
public class BlipPlacementTest extends GameHarness {
    @Test
    public void blipsArePlacedAtEntryPointsAndConverted() throws Exception {
        startToMenu();
        newGame(2);
        startMission(0, 1);
        assertEquals("placing", 2, MissionGame.actionMode);
        // Seeding before the first placement fixes every random draw from here on, so the blip
        // values and the genestealer count below repeat between runs.
        GameMain.random = new Random(3);
        for (int blip = 0; blip < 3; blip++) {
            // The entry point is read before FIRE because the '*' press afterwards moves
            // startIndex on to the next one; the unit placed on that cell must be type 3.
            int x = MissionGame.startPoints[MissionGame.startIndex][0];
            int y = MissionGame.startPoints[MissionGame.startIndex][1];
            press(FIRE);
            assertEquals(3, Units.units[Units.unitAt(x, y)][0]);
            press('*');
            settle();
        }
        assertEquals("all placed", 0, MissionGame.actionMode);
        // '#' puts the cursor on one of the side's units; its column 4 is taken as the blip's
        // value, the upper bound for the genestealers the conversion yields.
        press('#');
        settle();
        int blip = Units.unitAt(MissionGame.cursorTileX, MissionGame.cursorTileY);
        int value = Units.units[blip][4];
        assertTrue(value > 0);
        press(FIRE);
        menuOption(13);
        int genestealers = 0;
        for (int u = 0; u < Units.units.length; u++) {
            if (Units.units[u][0] == 2) {
                genestealers++;
                assertEquals("they keep the blip's points", 6, Units.units[u][8]);
            }
        }
        assertTrue("as many as fit around it", genestealers > 1 && genestealers <= value);
        assertEquals(2, Units.units[Units.unitAt(MissionGame.cursorTileX, MissionGame.cursorTileY)][0]);

        // on to the campaign: 1_2's three blips are placed before the terminators' first turn and
        // three more at the start of the genestealers' own
        endTurn();
        press(FIRE);
        assertEquals("the campaign screen", 2, GameStateRouter.state);
        for (int i = 0; i < 20; i++) {
            press('*');
        }
        startMission(1, 2);
        // Turn 0 places the arrivals made before the terminators' first turn, then runs to side
        // 0's and side 1's between-turns screens and expects placing again; turn 1 places that
        // second batch.
        for (int turn = 0; turn < 2; turn++) {
            placeArrivals();
            assertEquals("all three placed", 0, MissionGame.actionMode);
            if (turn == 0) {
                untilTurnOf(0);
                press(FIRE);
                untilTurnOf(1);
                press(FIRE);
                assertEquals("placing", 2, MissionGame.actionMode);
            }
        }
    }
}
