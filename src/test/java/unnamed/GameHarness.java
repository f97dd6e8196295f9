package unnamed;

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

    protected static final int LEFT_SOFT = -6;
    protected static final int RIGHT_SOFT = -7;
    protected static final int FIRE = '5';
    protected static final int UP = '2';
    protected static final int DOWN = '8';
}
