/*
 * Drives the whole game from one loop: run loads saves and splash images, then requests repaints
 * until running goes false, and paint does all per-frame work for the current gameState, which is
 * splash timing, incremental asset loading with a progress bar, menu input, or the state router's
 * update and render. Key callbacks only set and clear GameMain's pressed flags, which paint then
 * consumes. hideNotify and showNotify pause the loop, stop or restart music, rewind loading
 * progress and drop held keys around interruptions.
 */
package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

/**
 * Canvas that runs its own repaint loop on a separate thread and turns key events into GameMain
 * flags; gameState picks the screen (0 splash, 1 loading, 2 menu screens, 3 the state router).
 */
public class GameView extends GameCanvas implements Runnable {
    private int barWidth;
    private int gameAction;
    private int keyCode;
    private String loadingText = "数据读取中...";
    /**
     * Set by hideNotify and cleared by showNotify, so music restarts only when the canvas returns
     * from being hidden, not on the first show.
     */
    public boolean resumed = false;
    private int splashDelay = 4000;
    /**
     * Counts splash paints; starting at -5 gives the carrier logo the paints from -4 to 24.
     */
    private int splashFrame = -5;
    public static Image carrierLogo;
    public static boolean firstPaint = true;
    public static long firstFrameTime = -1;
    /**
     * Written by the loop thread, paint, keyPressed and hideNotify; paint reads it to choose the
     * screen.
     */
    public static int gameState = 0;
    public static int loadCount;
    private long lastRepaintTime = -1;
    public static int loadTimeout = 8000;
    public static Image addLogo;
    public static boolean running;
    /**
     * Pause between repaints in every state except loading.
     */
    public static int sleepMillis = 40;
    /**
     * Cleared by SpaceHulkMidlet.destroyApp; the loop itself ends only when running becomes false.
     */
    public static Thread thread;

    public GameView() {
        // false keeps keyPressed and keyReleased events coming, which are the only input path
        // here.
        super(false);
    }

    public void startThread() {
        // running is set before the thread starts so the first loop check in run passes.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void hideNotify() {
        resumed = true;
        // An interruption during play, unless the router is already on its menu state 2, moves the
        // view to the menu screen with resume values set, so the player returns to a menu instead
        // of live play.
        if (gameState == 3 && GameStateRouter.state != 2) {
            MenuScreen.missionStarted = true;
            MenuScreen.resumeState = 3;
            MenuScreen.screenState = 3;
            MenuScreen.cursor = 1;
            MenuScreen.scrolling = false;
            gameState = 2;
        }
        SpaceHulkMidlet.paused = true;
        try {
            // A MediaException from stop is ignored so the remaining pause steps still run.
            if (GameMain.midiPlayer != null) {
                GameMain.midiPlayer.stop();
            }
        } catch (MediaException unused) {
        }
        // Step the loading progress back so interrupted work is redone
        if (gameState == 1) {
            // Progress past 44 is pulled back to 44 and the method returns; lower values go back
            // three steps, clamped at zero. For example 60 becomes 44, 10 becomes 7 and 2 becomes
            // 0.
            if (GameMain.loadStep > 44) {
                GameMain.loadStep = 44;
                return;
            }
            GameMain.loadStep -= 3;
            if (GameMain.loadStep < 0) {
                GameMain.loadStep = 0;
            }
        }
    }

    public void showNotify() {
        // Clearing these makes MissionGame redo its map preparation and drawing after every show.
        MissionGame.mapDrawn = false;
        MissionGame.mapPrepared = false;
        SpaceHulkMidlet.paused = false;
        if (resumed) {
            GameMain.playMusic();
            resumed = false;
        }
        // Clear all key states that may have been held while hidden
        GameMain.leftPressed = false;
        GameMain.rightPressed = false;
        GameMain.upPressed = false;
        GameMain.downPressed = false;
        GameMain.firePressed = false;
        GameMain.num0Pressed = false;
        GameMain.num1Pressed = false;
        // Besides key flags, the help, fade, sound-effect and player-display flags are reset as
        // well.
        GameMain.showingHelp = false;
        GameMain.num3Pressed = false;
        GameMain.fadingIn = false;
        GameMain.fadingOut = false;
        GameMain.sfxEnabled = false;
        GameMain.num7Pressed = false;
        GameMain.showPlayers = false;
        GameMain.num9Pressed = false;
        GameMain.backPressed = false;
        GameMain.rightSoftPressed = false;
        GameMain.leftSoftPressed = false;
        GameMain.selectPressed = false;
        GameMain.starPressed = false;
        GameMain.poundPressed = false;
    }

    public void run() {
        // Saves are loaded on the loop thread before any splash frame is drawn.
        GameMain.menuScreen.loadAllSaves();
        gameState = 0;
        try {
            // Any failed image ends this block early and leaves the later fields null; paint
            // checks each one for null before drawing.
            if (carrierLogo == null) {
                carrierLogo = Image.createImage("/CMCC.png");
            }
            addLogo = Image.createImage("/logoAdd.png");
            GameMain.backdropImage2 = Image.createImage("/splashLogo.png");
            GameMain.overlayImage1 = Image.createImage("/splashTHQ.png");
            GameMain.overlayImage2 = Image.createImage("/splash40K.png");
        } catch (Exception unused) {
        }
        GameMain.initStars();
        while (running) {
            // While paused nothing is repainted, so paint and all game logic stand still.
            if (!SpaceHulkMidlet.paused) {
                try {
                    // Loading repaints without sleeping, so asset loading, which runs inside
                    // paint, advances as fast as frames are drawn.
                    if (gameState != 1) {
                        Thread.sleep(sleepMillis);
                    }
                } catch (Exception unused2) {
                }
                try {
                    // repaint only requests a paint; paint runs on the system's event thread, so
                    // the key callbacks, paint and this loop share the static flags across
                    // threads.
                    repaint();
                } catch (Exception unused3) {
                }
            }
        }
        // Reached only after running is false; the app then shuts down through quitApp.
        GameMain.stopMusic();
        SpaceHulkMidlet.instance.quitApp();
    }

    public void paint(Graphics graphics) {
        // sfxTimer counts down once per paint in every state.
        GameMain.sfxTimer--;
        switch (gameState) {
            case 0:
                // Splash timing counts paints, not milliseconds: frames below 25 show the carrier
                // logo, 25 to 49 the first overlay, 50 to 74 the second, and 75 moves to loading.
                // If the carrier logo failed to load, the first overlay is shown from the start.
                splashFrame++;
                System.out.println(splashFrame);
                graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                if (splashFrame < 25 && carrierLogo != null) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                    graphics.drawImage(carrierLogo, (getWidth() - carrierLogo.getWidth()) / 2, (getHeight() - carrierLogo.getHeight()) / 2, 0);
                } else if (splashFrame < 50) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                    if (GameMain.overlayImage1 != null) {
                        // Anchor 3 centres the image on the given point.
                        graphics.drawImage(GameMain.overlayImage1, GameMain.screenWidth >> 1, GameMain.screenHeight >> 1, 3);
                    }
                } else if (splashFrame < 75) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                    if (GameMain.overlayImage2 != null) {
                        graphics.drawImage(GameMain.overlayImage2, GameMain.screenWidth >> 1, GameMain.screenHeight >> 1, 3);
                    }
                }
                graphics.setFont(MenuScreen.font);
                // Each image is dropped and a collection requested once its window has passed;
                // these checks repeat on later frames but only null fields already cleared.
                if (splashFrame >= 25) {
                    carrierLogo = null;
                    System.gc();
                }
                if (splashFrame >= 50) {
                    GameMain.overlayImage1 = null;
                    System.gc();
                }
                if (splashFrame >= 75) {
                    gameState = 1;
                    GameMain.overlayImage2 = null;
                    System.gc();
                    return;
                }
                return;
            case 1:
                // The first loading paint only draws the screen; loadAssets runs from the second
                // paint onward, and its result is not used here.
                if (!firstPaint) {
                    if (GameMain.loadAssets()) {
                    }
                } else {
                    firstPaint = false;
                }
                // Recorded once, on the first loading paint.
                if (firstFrameTime == -1) {
                    firstFrameTime = System.currentTimeMillis();
                }
                // Clears splash overlays still held when a key press skipped the splash.
                if (GameMain.overlayImage2 != null) {
                    GameMain.overlayImage2 = null;
                    GameMain.overlayImage1 = null;
                    System.gc();
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                GameMain.drawStars(graphics);
                if (addLogo != null) {
                    graphics.drawImage(addLogo, (GameMain.screenWidth - addLogo.getWidth()) / 2, ((GameMain.screenHeight - addLogo.getHeight()) / 2) + 5, 0);
                }
                graphics.setColor(0);
                // Anchor 17 centres the text horizontally with its top at the screen centre.
                GameMain.drawOutlinedString(graphics, loadingText, GameMain.smallFont, GameMain.screenWidth >> 1, GameMain.screenHeight >> 1, 17, 68, 16777215);
                if (GameMain.backdropImage1 != null) {
                    // Shift binds looser than subtraction, so each offset is (size - image size) /
                    // 2, centring the image; anchor 20 is top-left.
                    graphics.drawImage(GameMain.backdropImage1, 176 - GameMain.backdropImage1.getWidth() >> 1, 220 - GameMain.backdropImage1.getHeight() >> 1, 20);
                }
                if (GameMain.backdropImage2 != null) {
                    // Anchor 17 places the image's top centre at (88, 8).
                    graphics.drawImage(GameMain.backdropImage2, 88, 8, 17);
                }
                // Loading bar frame
                graphics.setColor(2245666);
                // The frame is 104 by 12 at (36, 202); the fill starts two pixels inside it and is
                // at most 100 wide.
                graphics.fillRect(36, 202, 104, 12);
                if (GameMain.loadFailed) {
                    graphics.setColor(255, 0, 0);
                } else {
                    graphics.setColor(2284834);
                }
                // The bar fills in two passes: first half before, second half after assets are loaded
                this.barWidth = GameMain.loadStep;
                // Before assets are loaded, loadStep 0 to 50 gives twice its value, e.g. 30 gives
                // 60, and above 50 the bar stays full at 100. Once loaded, loadStep above 50 gives
                // (loadStep - 50) * 2, e.g. 75 gives 50, and 50 or less gives an empty bar. Shift
                // binds looser than subtraction in that last form.
                if (this.barWidth < 51) {
                    if (GameMain.assetsLoaded) {
                        this.barWidth = 0;
                    } else {
                        this.barWidth <<= 1;
                    }
                } else if (!GameMain.assetsLoaded) {
                    this.barWidth = 100;
                } else {
                    this.barWidth = this.barWidth - 50 << 1;
                }
                graphics.fillRect(38, 204, this.barWidth, 8);
                // Two thin strips over the top and bottom edges of the fill.
                graphics.setColor(1153297);
                graphics.fillRect(38, 204, this.barWidth, 2);
                graphics.setColor(1162001);
                graphics.fillRect(38, 210, this.barWidth, 2);
                return;
            case 2:
                // On menu screen 200, fire is handled every frame whether or not the menu is
                // dirty.
                if (MenuScreen.screenState == 200 && GameMain.firePressed) {
                    GameMain.firePressed = false;
                    GameMain.menuScreen.pressFire();
                }
                if (GameMain.menuScreen.dirty) {
                    // The non-short-circuit | calls wasSoftKeyLeft() on every such frame, even
                    // when firePressed is already set.
                    if (GameMain.firePressed | GameMain.wasSoftKeyLeft()) {
                        GameMain.firePressed = false;
                        GameMain.menuScreen.pressFire();
                    } else if (GameMain.leftPressed) {
                        GameMain.menuScreen.moveLeft();
                        GameMain.leftPressed = false;
                    } else if (GameMain.rightPressed) {
                        GameMain.menuScreen.moveRight();
                        GameMain.rightPressed = false;
                    } else if (GameMain.upPressed) {
                        GameMain.menuScreen.moveUp();
                    } else if (GameMain.downPressed) {
                        GameMain.menuScreen.moveDown();
                    } else if (GameMain.backPressed | GameMain.wasSoftKeyRight()) {
                        GameMain.backPressed = false;
                        GameMain.menuScreen.goBack();
                    }
                } else if (!GameMain.leftPressed && !GameMain.rightPressed && !GameMain.upPressed && !GameMain.downPressed && !GameMain.firePressed) {
                    GameMain.menuScreen.markDirty();
                }
                graphics.setClip(0, 0, 176, 220);
                GameMain.menuScreen.paint(graphics);
                return;
            case 3:
                // Game logic advances once per paint, so its speed follows the repaint rate set by
                // sleepMillis.
                GameMain.stateRouter.update();
                GameMain.stateRouter.render(graphics);
                return;
            default:
                return;
        }
    }

    public void keyPressed(int i) {
        // Any key skips the splash screens
        if (gameState == 0) {
            gameState = 1;
            // Only the carrier logo is freed here; the overlays are cleared on the first loading
            // paint.
            carrierLogo = null;
            System.gc();
        }
        this.keyCode = i;
        // Soft-key codes are matched before getGameAction is called; other codes are then tried as
        // keypad digits and symbols, and last by game action.
        switch (this.keyCode) {
            case -11:
            case -7:
                GameMain.rightSoftPressed = true;
                return;
            case -6:
                GameMain.leftSoftPressed = true;
                return;
            default:
                this.gameAction = getGameAction(this.keyCode);
                switch (this.keyCode) {
                    case -55:
                        GameMain.backPressed = true;
                        return;
                    case -11:
                    case -7:
                        GameMain.rightSoftPressed = true;
                        return;
                    case -6:
                        GameMain.leftSoftPressed = true;
                        return;
                    case 35:
                        GameMain.poundPressed = true;
                        return;
                    case 42:
                        GameMain.starPressed = true;
                        return;
                    // Keypad digits 2, 4, 6 and 8 act as directions and 5 as fire; 0, 1, 3, 7 and
                    // 9 set their own flags.
                    case 48:
                        GameMain.num0Pressed = true;
                        return;
                    case 49:
                        GameMain.num1Pressed = true;
                        return;
                    case 50:
                        GameMain.upPressed = true;
                        return;
                    case 51:
                        GameMain.num3Pressed = true;
                        return;
                    case 52:
                        GameMain.leftPressed = true;
                        return;
                    case 53:
                        GameMain.firePressed = true;
                        return;
                    case 54:
                        GameMain.rightPressed = true;
                        return;
                    case 55:
                        GameMain.num7Pressed = true;
                        return;
                    case 56:
                        GameMain.downPressed = true;
                        return;
                    case 57:
                        GameMain.num9Pressed = true;
                        return;
                    default:
                        // The UP, LEFT, RIGHT, DOWN and FIRE game actions cover codes not matched
                        // above.
                        switch (this.gameAction) {
                            case 1:
                                GameMain.upPressed = true;
                                return;
                            case 2:
                                GameMain.leftPressed = true;
                                return;
                            case 5:
                                GameMain.rightPressed = true;
                                return;
                            case 6:
                                GameMain.downPressed = true;
                                return;
                            case 8:
                                GameMain.firePressed = true;
                                return;
                            default:
                                return;
                        }
                }
        }
    }

    public void keyReleased(int i) {
        this.keyCode = i;
        // Release mirrors keyPressed, except that getGameAction runs first for every code and a
        // release never changes gameState.
        this.gameAction = getGameAction(this.keyCode);
        switch (this.keyCode) {
            case -55:
                GameMain.backPressed = false;
                return;
            case -11:
            case -7:
                GameMain.rightSoftPressed = false;
                return;
            case -6:
                GameMain.leftSoftPressed = false;
                return;
            case 35:
                GameMain.poundPressed = false;
                return;
            case 42:
                GameMain.starPressed = false;
                return;
            case 48:
                GameMain.num0Pressed = false;
                return;
            case 49:
                GameMain.num1Pressed = false;
                return;
            case 50:
                GameMain.upPressed = false;
                return;
            case 51:
                GameMain.num3Pressed = false;
                return;
            case 52:
                GameMain.leftPressed = false;
                return;
            case 53:
                GameMain.firePressed = false;
                return;
            case 54:
                GameMain.rightPressed = false;
                return;
            case 55:
                GameMain.num7Pressed = false;
                return;
            case 56:
                GameMain.downPressed = false;
                return;
            case 57:
                GameMain.num9Pressed = false;
                return;
            default:
                // Each game action clears the same flag its press set, so a held direction ends
                // when its key is released.
                switch (this.gameAction) {
                    case 1:
                        GameMain.upPressed = false;
                        return;
                    case 2:
                        GameMain.leftPressed = false;
                        return;
                    case 5:
                        GameMain.rightPressed = false;
                        return;
                    case 6:
                        GameMain.downPressed = false;
                        return;
                    case 8:
                        GameMain.firePressed = false;
                        return;
                    default:
                        return;
                }
        }
    }
}
