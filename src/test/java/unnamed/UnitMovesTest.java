/*
 * Takes control of unit 3 in mission 1 and follows its 4 action points by key: a turn, a step and
 * a door each cost 1. The 0 key gives back a step but not a door.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: a terminator steps, turns and opens a door by MissionGame's keys, paying action points; 0 undoes. */
public class UnitMovesTest extends GameHarness {
    @Test
    public void stepTurnDoorAndUndoCostActionPoints() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 1;
        newGame(1);
        startMission(1, 1);
        // the marine at (9, 41) faces right, the door (9, 39) is two cells up
        control(3);
        int[] marine = Units.units[3];
        assertEquals(4, marine[8]);
        assertEquals(1, marine[3]);
        press('1');
        assertEquals("turned left to face up", 0, marine[3]);
        assertEquals(3, marine[8]);
        press(UP);
        settle();
        assertEquals(40, marine[2]);
        assertEquals(2, marine[8]);
        press(FIRE);
        assertEquals("door opened", 6, MissionGame.tileMap[39][9]);
        assertEquals(1, marine[8]);
        press(UP);
        settle();
        assertEquals(39, marine[2]);
        assertEquals(0, marine[8]);
        press(UP);
        assertEquals("no points left", 39, marine[2]);
        press('0');
        assertEquals("undone", 40, marine[2]);
        assertEquals(1, marine[8]);
        // The step is already undone, and the earlier door opening is not undone, so row 40 stays.
        press('0');
        assertEquals("a door is not undone", 40, marine[2]);
        // Only 1 point is left, so the about turn, which costs 2, is refused and the facing stays
        // 0.
        press('7');
        assertEquals("a turn about costs 2", 0, marine[3]);
        press(FIRE);
        assertEquals("the door closes for the last point", 7, MissionGame.tileMap[39][9]);
        assertEquals(0, marine[8]);
    }
}
