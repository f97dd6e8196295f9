/*
 * Entry point of the MIDlet: on first start it reads the version and language settings, creates
 * the single GameView canvas, shows it full screen and starts its loop thread. Its static fields
 * act as shared globals; paused is written here and by GameView's show and hide callbacks, and the
 * loop reads it to stop repainting. Teardown clears these references and notifies the platform.
 */
package com.melnobex.SpaceHulk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class SpaceHulkMidlet extends MIDlet {
    public static SpaceHulkMidlet instance;
    public static Display display;
    public static GameView gameView;
    public static boolean paused;
    public static String appVersion;
    public static String locale;
    public static String languageOverride;

    public void destroyApp(boolean isForced) {
        try {
            display = null;
            GameView.thread = null;
            gameView = null;
            instance = null;
            System.gc();
        } catch (Exception ex) {
        }
        // notifyDestroyed is reached even if clearing the references throws.
        notifyDestroyed();
    }

    public void pauseApp() {
        // The loop thread keeps running while paused but stops repainting.
        paused = true;
    }

    public void startApp() {
        // startApp runs again after every resume, so a set instance marks a resume and the canvas
        // and thread are created only once.
        if (instance == null) {
            appVersion = getAppProperty("MIDlet-Version");
            if (appVersion == null) {
                // Placeholder used when the descriptor has no MIDlet-Version.
                appVersion = "V?.??";
            }
            locale = System.getProperty("microedition.locale");
            languageOverride = getAppProperty("language_override");

            instance = this;
            gameView = new GameView();
            display = Display.getDisplay(this);
            display.setCurrent(gameView);
            gameView.setFullScreenMode(true);
            gameView.startThread();
        } else {
            // Returning from a pause: let the game loop repaint again
            paused = false;
        }
    }

    public void quitApp() {
        // Reached when GameView's loop ends and asks the app to shut down.
        destroyApp(true);
    }
}
