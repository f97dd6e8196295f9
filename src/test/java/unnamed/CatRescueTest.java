package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 10 and 13: the CAT joins a terminator, follows it onto an exit and is rescued. */
public class CatRescueTest extends GameHarness {
    @Test
    public void catFollowsOntoTheExit() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 0;
        newGame(1);
        startMission(1, 3);
        int cat = 0;
        while (Units.units[cat][0] != 4) {
            cat++;
        }
        // brought near the start room for the test: the exit of 1_3 is (10, 44)
        Units.units[cat][1] = 11;
        Units.units[cat][2] = 43;
        control(4);
        press(DOWN);
        settle();
        assertEquals("joined the marine", 5, Units.units[cat][12]);
        press(DOWN);
        settle();
        assertEquals(10, Units.units[cat][1]);
        assertEquals("follows into the cell left", 42, Units.units[cat][2]);
        press(DOWN);
        settle();
        press(RIGHT);
        settle();
        assertEquals("rescued", 0, Units.units[cat][0]);
        assertEquals(1, MissionGame.rescueCount);
        press(LEFT_SOFT);
        menuOption(2);
        endTurn();
        assertEquals(8, MissionGame.gameState);
        assertSame(MissionGame.marineVictoryText, GameMain.currentLines);
        assertEquals(2, MissionGame.gridPlayer[1][3]);
    }
}
