/*
 * Dispatches the per-frame update and render of GameView's state 3 to MissionGame by the value of
 * state: 0 runs the mission, 2 the mission menu, and any other value does nothing. setState is the
 * way in, since it also runs the entry step for states 0 and 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameStateRouter {
    public static int state;
    public static int ticks = 0;
    public static int startState = 1;
    public static int difficulty;


    public void setState(int newState) {
        // actionFlag is cleared on every transition, including ones with no entry step.
        MissionGame.actionFlag = 0;
        state = newState;

        switch (state) {
            case 0:
                MissionGame.startMission();
                break;
            case 2:
                MissionGame.applyMissionSetup();
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                MissionGame.updateGame();
                return;
            case 2:
                MissionGame.updateMenu();
                return;
        }
    }

    public void render(Graphics graphics) {
        switch (state) {
            case 0:
                MissionGame.renderGame(graphics);
                break;
            case 2:
                MissionGame.renderMenu(graphics);
                break;
        }
    }
}
