package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Job 12: in a free battle the computer moves both sides until the mission ends. */
public class FreeBattleTest extends GameHarness {
    @Test
    public void freeBattleEndsOnItsResult() throws Exception {
        startToMenu();
        GameStateRouter.difficulty = 1;
        newGame(3);
        GameMain.random = new Random(1);
        assertEquals(1, MissionGame.chapter);
        press(RIGHT);
        press(FIRE);
        assertEquals("mission 1_1", 0, GameStateRouter.state);
        for (int i = 0; i < 100000 && MissionGame.gameState != 8; i++) {
            frames(1);
        }
        assertEquals("result screen", 8, MissionGame.gameState);
    }
}
