/*
 * Drives the start sequence: after 30 frames the first splash is released and the second is shown,
 * a key jumps to state 1, and frames then run until state 2, with loading at step 51.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: three splash screens, any key skips them, then the loading screen. */
public class StartTest extends GameHarness {
    @Test
    public void splashScreensThenLoadingToTheMenu() throws Exception {
        startGame();
        frames(30);
        assertEquals(0, GameView.gameState);
        assertNull("first splash released", GameView.carrierLogo);
        assertNotNull("second splash shown", GameMain.overlayImage1);
        press('7');
        assertEquals("a key skips the splash", 1, GameView.gameState);
        assertNull(GameMain.overlayImage2);
        // The 200-frame bound makes a stalled loader fail the asserts below instead of hanging the
        // test.
        for (int i = 0; i < 200 && GameView.gameState == 1; i++) {
            frames(1);
        }
        assertEquals(2, GameView.gameState);
        assertEquals(51, GameMain.loadStep);
        assertNotNull(TileMap.tiles);
        assertNotNull(GameMain.scoreFont);
        assertNotNull(MenuScreen.menuItems);
    }
}
