package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Job 10: a shot at a closed door in sight breaks it on a 6. */
public class DoorBreakTest extends GameHarness {
    @Test
    public void shotBreaksADoor() throws Exception {
        startToMenu();
        newGame(1);
        startMission(1, 1);
        control(3);
        press('1');
        press(LEFT_SOFT);
        menuOption(5);
        aim(9, 39);
        GameMain.random = new Random(1);
        press(FIRE);
        assertEquals("floor", 1, MissionGame.tileMap[39][9]);
        assertEquals("broken door tile", 9, TileMap.tiles[9][39]);
        assertEquals(1, Units.brokenDoorCount);
    }
}
