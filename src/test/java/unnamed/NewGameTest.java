package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: each side choice, and multiplayer, loads the rest and reaches the campaign screen. */
public class NewGameTest extends GameHarness {
    @Test
    public void everySideChoiceReachesTheCampaign() throws Exception {
        startToMenu();
        // side choice: isThisPlayer (the computer moves side 1), otherPlayer (the computer moves side 0)
        boolean[][] flags = { { false, false }, { true, false }, { false, true }, { true, true } };
        for (int side = 0; side <= 3; side++) {
            newGame(side);
            assertTrue(GameMain.loadStep > 100);
            assertEquals(flags[side][0], MissionGame.isThisPlayer);
            assertEquals(flags[side][1], MissionGame.otherPlayer);
            assertSame("side " + side, flags[side][0] ? MissionGame.gridPlayer : MissionGame.gridAlt, MissionGame.activeGrid);
            press(RIGHT_SOFT);
            assertEquals(2, GameView.gameState);
            if (side > 0) {
                press(RIGHT_SOFT);
            }
            assertEquals(0, MenuScreen.screenState);
        }
    }
}
