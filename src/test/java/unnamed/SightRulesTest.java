/*
 * Places units by hand on a started mission's map and checks canAttack and attack against them:
 * sight blocked by a unit, a closed door or walls, the edge of the front arc, and close combat
 * that counts only from the front. Units.reset clears the board between cases so that earlier
 * units don't block later ones.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** The rules under combat: sight, the front arc, and who can kill in close combat. */
public class SightRulesTest extends GameHarness {
    /**
     * Spawns a unit of the given type and facing, and returns its index as unitAt finds it at the
     * same cell.
     */
    private static int place(int type, int x, int y, int facing) {
        Units.spawn(type, x, y, facing, new int[] { 0 });
        return Units.unitAt(x, y);
    }

    @Test
    public void sightArcAndCloseCombat() throws Exception {
        startToMenu();
        newGame(1);
        startMission(1, 2);
        Units.reset();
        int marine = place(1, 20, 9, 1);
        int ahead = place(2, 25, 9, 3);
        int behind = place(2, 15, 9, 1);
        assertTrue(Units.canAttack(marine, ahead, true));
        assertFalse("behind", Units.canAttack(marine, behind, true));
        place(1, 22, 9, 0);
        assertFalse("a unit between", Units.canAttack(marine, ahead, true));
        Units.reset();

        marine = place(1, 18, 30, 1);
        ahead = place(2, 26, 30, 3);
        assertFalse("a closed door between", Units.canAttack(marine, ahead, true));
        MissionGame.tileMap[30][22] = 6;
        assertTrue("an open door", Units.canAttack(marine, ahead, true));
        Units.reset();

        marine = place(1, 36, 9, 1);
        assertFalse("walls between", Units.canAttack(marine, place(2, 40, 12, 0), true));
        Units.reset();

        // Facing 2 from (6, 40): (10, 44) is 4 cells along each axis, the diagonal taken as the
        // arc's edge, while (11, 43) is 5 across for 3 ahead and falls outside.
        marine = place(1, 6, 40, 2);
        assertTrue("the arc's edge", Units.canAttack(marine, place(2, 10, 44, 0), true));
        assertFalse("outside the arc", Units.canAttack(marine, place(2, 11, 43, 0), true));
        int beside = place(2, 7, 40, 3);
        assertFalse("close combat only in front", Units.canAttack(marine, beside, false));
        assertTrue(Units.canAttack(beside, marine, false));

        // seed 0: the marine rolls 2, the genestealer the best of 5, 6, 3
        GameMain.random = new Random(0);
        assertEquals("facing away, its win is a tie", -1, Units.attack(marine, place(2, 6, 41, 2), false));
        marine = Units.unitAt(6, 40);
        // The genestealer turns to facing 0, toward the marine above it, and the marine gets 4
        // action points again before the same seed is replayed.
        Units.units[Units.unitAt(6, 41)][3] = 0;
        Units.units[marine][8] = 4;
        GameMain.random = new Random(0);
        assertEquals("facing it, the genestealer kills", marine, Units.attack(marine, Units.unitAt(6, 41), false));
        assertEquals(-1, Units.unitAt(6, 40));
    }
}
