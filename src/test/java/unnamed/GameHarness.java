package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet as MicroEmulator's headless host does, with the default 176x220 device and
 * record stores in memory. The view's own loop is held asleep, so every frame is painted here.
 */
public abstract class GameHarness {
    protected static Common emulator;
    protected static Graphics screen;

    protected static void startGame() throws Exception {
        GameView.sleepMillis = Integer.MAX_VALUE;
        GameView.loadTimeout = 0;
        if (emulator == null) {
            Headless headless = new Headless();
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(headless);
            emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                    SpaceHulkMidlet.class.getName())), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while (SpaceHulkMidlet.gameView == null || GameView.thread.getState() != Thread.State.TIMED_WAITING) {
            assertTrue("the MIDlet did not start", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        screen = Image.createImage(176, 220).getGraphics();
    }

    protected static void frames(int count) {
        for (int i = 0; i < count; i++) {
            SpaceHulkMidlet.gameView.paint(screen);
        }
    }

    /** Presses and releases a key, one frame each, as the emulator window sends it. */
    protected static void press(int key) {
        SpaceHulkMidlet.gameView.keyPressed(key);
        frames(1);
        SpaceHulkMidlet.gameView.keyReleased(key);
        frames(1);
    }

    /** Starts the game and passes the splash screens and the loading to the main menu. */
    protected static void startToMenu() throws Exception {
        startGame();
        press('5');
        for (int i = 0; i < 200 && GameView.gameState != 2; i++) {
            frames(1);
        }
        assertTrue("no main menu", GameView.gameState == 2 && MenuScreen.screenState == 0);
    }

    /** Frames until the camera, the units and the action menu have come to rest. */
    protected static void settle() {
        for (int i = 0; i < 100 && (GameMain.targetX != -1 || GameMain.targetY != -1 || Units.moving
                || Units.autoPlaying || MissionGame.menuGroup != MissionGame.menuTarget); i++) {
            frames(1);
        }
        frames(2);
    }

    /**
     * From the main menu to the campaign screen: tactical mode and a side (1 terminators, 2
     * genestealers, 3 free battle), or multiplayer for side 0.
     */
    protected static void newGame(int side) {
        if (side == 0) {
            press(DOWN);
        } else {
            press(FIRE);
            for (int i = 1; i < side; i++) {
                press(DOWN);
            }
        }
        press(FIRE);
        for (int i = 0; i < 200 && GameView.gameState != 3; i++) {
            frames(1);
        }
        assertTrue("no campaign screen", GameView.gameState == 3 && GameStateRouter.state == 2);
    }

    /** On the campaign screen: moves to a cell and starts its mission, up to the tactical view. */
    protected static void startMission(int chapter, int slot) {
        while (MissionGame.chapter != chapter) {
            press(MissionGame.chapter > chapter ? UP : DOWN);
        }
        while (MissionGame.selectedSlot != slot) {
            press(MissionGame.selectedSlot > slot ? LEFT : RIGHT);
        }
        press(FIRE);
        assertTrue("no mission", GameStateRouter.state == 0 && MissionGame.gameState == 1);
        press(FIRE);
        settle();
    }

    /** Takes direct control of a unit: # runs through the side's units, fire opens the menu whose first option is move. */
    protected static void control(int unit) {
        press('#');
        settle();
        for (int i = 0; i < 30 && Units.unitAt(MissionGame.cursorTileX, MissionGame.cursorTileY) != unit; i++) {
            press(FIRE);
            settle();
            press(FIRE);
            press('#');
            settle();
        }
        press(FIRE);
        settle();
        press(FIRE);
        assertTrue("no direct control", MissionGame.gameState == 3 && MissionGame.targetUnit == unit);
    }

    /** Picks an option of the open action menu, wrapping down from its first row. */
    protected static void menuOption(int option) {
        settle();
        for (int i = 0; i < 8 && MissionGame.menuOptions[MissionGame.menuGroup][MissionGame.menuCursor] != option; i++) {
            press(DOWN);
        }
        press(FIRE);
        settle();
    }

    protected static int count(int type) {
        int n = 0;
        for (int u = 0; u < Units.units.length; u++) {
            if (Units.units[u][0] == type) {
                n++;
            }
        }
        return n;
    }

    /** Steps the unit under direct control, one press a cell. */
    protected static void walk(int key, int steps) {
        for (int i = 0; i < steps; i++) {
            press(key);
            settle();
        }
    }

    /** Frames until the between-turns screen of a side. */
    protected static void untilTurnOf(int side) {
        for (int i = 0; i < 5000 && (MissionGame.turnMode != side || MissionGame.gameState != 1); i++) {
            frames(1);
        }
        assertEquals(side, MissionGame.turnMode);
    }

    /** Moves the free cursor onto a cell: a tap of an arrow scrolls 4 pixels, a cell is 40. */
    protected static void aim(int x, int y) {
        settle();
        for (int i = 0; i < 400 && MissionGame.cursorTileX != x; i++) {
            press(MissionGame.cursorTileX < x ? RIGHT : LEFT);
        }
        for (int i = 0; i < 400 && MissionGame.cursorTileY != y; i++) {
            press(MissionGame.cursorTileY < y ? DOWN : UP);
        }
        assertTrue("cursor on the cell", MissionGame.cursorTileX == x && MissionGame.cursorTileY == y);
    }

    /** Places the arriving blips: fire on the entry point under the cursor, then * to the next one. */
    protected static void placeArrivals() {
        for (int i = 0; i < 3 * MissionGame.startCount && MissionGame.actionMode == 2; i++) {
            press(FIRE);
            press('*');
            settle();
        }
    }

    /** Ends the turn from the free cursor: the left soft key's menu, its end-turn option, and the confirmation. */
    protected static void endTurn() {
        press(LEFT_SOFT);
        menuOption(0);
        press(LEFT_SOFT);
        settle();
    }

    protected static final int LEFT_SOFT = -6;
    protected static final int RIGHT_SOFT = -7;
    protected static final int FIRE = '5';
    protected static final int UP = '2';
    protected static final int DOWN = '8';
    protected static final int LEFT = '4';
    protected static final int RIGHT = '6';
}
