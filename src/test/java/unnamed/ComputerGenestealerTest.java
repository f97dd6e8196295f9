/*
 * Leaves a genestealer, spawned at (12, 44) with seed 5, to the computer's turn. When side 0's
 * next turn comes, the squad of five is down to four and the attacker is still a living type 2.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Job 12: a computer genestealer turn closes in on the squad and attacks. */
public class ComputerGenestealerTest extends GameHarness {
    @Test
    public void genestealerClosesInAndAttacks() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 1;
        newGame(1);
        startMission(1, 2);
        Units.spawn(2, 12, 44, 3, new int[] { 0 });
        int genestealer = Units.unitAt(12, 44);
        GameMain.random = new Random(5);
        // FIRE after ending the turn leaves the between-turns screen, so the genestealer side
        // starts to move.
        endTurn();
        press(FIRE);
        untilTurnOf(0);
        assertEquals("it reached the squad and killed one", 4, count(1));
        assertEquals(2, Units.units[genestealer][0]);
    }
}
