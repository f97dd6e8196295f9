/*
 * Keeps the game's shared static state (screen size, key flags, camera, sprites, audio players,
 * credit scroll and star field) and the helpers that work on it. loadAssets builds sprites,
 * particle effects and all the pre-wrapped Chinese text one numbered step per call, so a caller
 * must keep calling it until it returns true after step 100. Text passes through layoutText, which
 * fills the shared currentLines array that wrapText returns and that drawCreditLines scrolls.
 * updateCamera eases cameraX and cameraY toward targetX and targetY, and playMusic and playSfx
 * create their media players lazily on first use. Nothing here sets the key flags true; the was...
 * methods only read and clear them.
 */
package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Central game globals, asset loading, audio, scrolling, text layout, and helpers.
 */
public class GameMain {
    /**
     * When true, drawSoftKeys and the wasSoftKeyLeft and wasSoftKeyRight methods swap the left and
     * right soft keys.
     */
    public static boolean leftHanded = false;
    
    public static int menuBarHeight = 40;
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    /**
     * These are computed once, at class load, from the defaults above: 176 - 40 = 136 and 220 - 40
     * = 180. Changing screenWidth, screenHeight or menuBarHeight later does not update them.
     */
    public static int playWidth = screenWidth - menuBarHeight;
    public static int playHeight = screenHeight - menuBarHeight;

    // singletons and shared resources
    public static MenuScreen menuScreen = new MenuScreen();
    /**
     * loadAssets switches the router to state 2 on the call that takes loading past step 100.
     */
    public static GameStateRouter stateRouter = new GameStateRouter();
    public static ParticleSystem particles = new ParticleSystem();
    /**
     * The fx fields hold the ints returned by particles.createEffect in load step 17, and they
     * stay 0 until that step runs.
     */
    public static int fxSmoke;
    public static int fxSpark;
    public static int fxFlash;
    public static int fxExplosion;
    public static int fxBeam;
    public static int fxFire;

    // camera
    public static int cameraX = 0;
    /**
     * The top-left scroll offset. updateCamera moves it toward targetX and targetY and clamps it
     * at zero.
     */
    public static int cameraY = 0;

    // sprites
    public static AnimatedSprite scoreFont;
    /**
     * Filled in step 7 in the order marine, sergeant, flamer, following the sheet file names
     * loaded there. standingSprites is filled the same way in step 6.
     */
    public static AnimatedSprite[] soldierSprites = new AnimatedSprite[3];
    public static AnimatedSprite[] standingSprites = new AnimatedSprite[3];
    public static AnimatedSprite genestealerSprites;
    public static AnimatedSprite genestealerStanding;
    public static AnimatedSprite blipSprite;
    public static AnimatedSprite catSprite;
    public static AnimatedSprite iconsOn;
    public static AnimatedSprite iconsOff;
    public static AnimatedSprite capIcons;
    public static AnimatedSprite tsmBorder;
    public static AnimatedSprite gsBorder;
    public static AnimatedSprite apcpSprite;
    public static Image tacmapBackground;
    public static AnimatedSprite crosshairSprite;
    public static AnimatedSprite tacmapIcons;
    public static AnimatedSprite tacmapFlames;
    public static AnimatedSprite campaignSprites;
    public static AnimatedSprite campaignExtras;
    public static Image overlayImage1;
    public static Image overlayImage2;
    public static Image backdropImage1;
    public static Image backdropImage2;
    public static AnimatedSprite arrowSprites;
    public static AnimatedSprite tickCrossSprites;

    // game flags
    public static boolean leftPressed;
    /**
     * Key flags are only read and cleared in this file. upPressed or downPressed pause the credit
     * scroll, and the soft key flags are consumed by the was... methods.
     */
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean firePressed;
    public static boolean num0Pressed;
    public static boolean num1Pressed;
    public static boolean showingHelp;
    public static boolean num3Pressed;
    public static boolean fadingIn;
    public static boolean fadingOut;
    public static boolean sfxEnabled;
    public static boolean num7Pressed;
    public static boolean showPlayers;
    public static boolean num9Pressed;
    public static boolean backPressed;
    public static boolean rightSoftPressed;
    public static boolean leftSoftPressed;
    public static boolean selectPressed;
    public static boolean starPressed;
    public static boolean poundPressed;
    /**
     * Holds the result of the latest layoutText call. Each call assigns a new array, so arrays
     * handed out earlier by wrapText stay intact, while drawCreditLines always draws whichever
     * text was laid out last.
     */
    public static String[] currentLines;

    // audio
    public static boolean soundEnabled = true;
    /**
     * midiEnabled gates only playMusic. Sound effects check soundEnabled instead.
     */
    public static boolean midiEnabled = true;
    /**
     * Created by the first playMusic call and reused after that. stopMusic stops it but keeps it.
     */
    public static Player midiPlayer;
    public static boolean musicPlaying;
    /**
     * Reset to 0 each time the music successfully starts.
     */
    public static int midiTimer;
    /**
     * Shared generator seeded from the clock. randomInt draws from it for star placement and dust
     * colours.
     */
    public static Random random = new Random(0xface0ffL | System.currentTimeMillis());

    // camera move state
    public static int targetX;
    /**
     * The step and distance per axis are rewritten on every updateCamera call while that axis is
     * moving. targetX and targetY hold -1 when no scroll is pending.
     */
    public static int scrollStepX;
    public static int scrollDistX;
    public static int targetY;
    public static int scrollStepY;
    public static int scrollDistY;

    /**
     * Next loadAssets step, starting at 0. Once it passes 100, loading is over and drawStars
     * starts moving the stars.
     */
    public static int loadStep = 0;
    /**
     * Set when any load step throws. Loading still moves on to the next step.
     */
    public static boolean loadFailed = false;
    /**
     * Guards loadAssets against being re-entered while a step is running.
     */
    private static boolean loadBusy = false;
    /**
     * Read by step 50. When it is false, that step switches GameView to state 2, starts the music
     * and drops the logo.
     */
    public static boolean assetsLoaded = false;

    /**
     * These three briefing strings are cleared to null in step 97.
     */
    private static String briefingTitle;
    private static String briefingBody;
    private static String briefingText;
    /**
     * Holds the stream of the most recently created player, whether music or a sound effect.
     */
    public static InputStream resourceStream;

    // text scroll
    public static int textSpeed = 2;
    /**
     * drawOutlinedString uses this as its loop counter, so any value stored here is overwritten by
     * every outlined draw.
     */
    public static int charIndex;
    /**
     * The eight one-pixel neighbour offsets where the outline colour is drawn around a string.
     */
    private static int[][] shadowOffsets = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    /**
     * Bounds of the scrolling credit window. drawCredits rewrites viewTop, viewBottom and
     * viewCenter together.
     */
    public static int viewTop = 24;
    public static int viewBottom = 196;
    public static int scrollLineY;
    public static int textY;
    /**
     * Shift binds more loosely than subtraction, so this is viewTop + (viewBottom - viewTop) / 2,
     * which is 24 + 86 = 110 for the defaults.
     */
    public static int viewCenter = viewTop + (viewBottom - viewTop >> 1);
    /**
     * Grey level of the credit line being drawn, from 5 up to 255.
     */
    public static int textAlpha;

    /**
     * layoutText keeps its cursors in static fields, so they are shared by every caller. The
     * method resets them at the start of each run.
     */
    private static int wrapPos;
    private static int lastSpace;
    private static int lineStart;
    private static boolean wrapDone = false;
    private static boolean lineBreak;
    private static boolean forceBreak;
    /**
     * Each line takes two slots, plus one more when it is cut inside a word, and the end marker
     * takes one. Text needing more than 400 slots throws inside layoutText, which then returns a
     * single ERROR line.
     */
    private static int[] wrapMarks = new int[400];
    private static int wrapIndex;
    private static int lineCount;

    /**
     * Font used for the soft key labels.
     */
    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Filled in step 46. drawSoftKeys indexes it, so that step must have run before any soft key
     * is drawn.
     */
    public static String[] softKeyLabels;

    // sfx
    public static Player boltPlayer;
    /**
     * Each effect player is created the first time playSfx is called with its index, and is reused
     * after that.
     */
    public static Player clawPlayer;
    public static Player stealerPlayer;
    public static Player terminatorPlayer;
    public static Player doorPlayer;
    /**
     * One flag per effect index 0 to 4. A flag is set once that index's player has been created.
     */
    public static boolean[] sfxLoaded = {false, false, false, false, false};
    /**
     * Index of the effect now playing, or -1 when none is playing.
     */
    public static int currentSfx = -1;
    /**
     * True while a death sound (index 2 or 3) holds the channel. Only playSfx clears it, and only
     * once sfxTimer is no longer positive.
     */
    public static boolean sfxLocked = false;
    /**
     * playSfx sets it to 8, or to 20 for the death sounds. Nothing in this file decrements it.
     */
    public static int sfxTimer;

    /**
     * 80 stars whose x and y are centred on zero, with z as depth. drawStars projects each one to
     * x / z + 88 and y / z + 110, around the screen centre.
     */
    public static int[] starX = new int[80];
    public static int[] starY = new int[80];
    public static int[] starZ = new int[80];
    /**
     * Scratch values for drawStars: a star's projected point before and after its depth step.
     */
    public static int starPrevX;
    public static int starPrevY;
    public static int starX2;
    public static int starY2;
    /**
     * Set by initStars. drawStars does nothing until then.
     */
    public static boolean starsReady = false;
    /**
     * 64 fixed dust points inside the 176 by 220 screen.
     */
    public static int[][] dustPos = new int[64][2];

    /**
     * Palette of pale RGB colours that drawStars picks from at random for each dust point.
     */
    public static int[] starColors = {0xffffff, 0xaaaaff, 0xddddff, 0xffeeee, 0xffffbb};

    public static void playMusic() {
        // Starts the looping theme, creating the MIDI player on the first call. If creation
        // throws, the method returns, and a later call tries again while midiPlayer is still null.
        // A failed start is ignored.
        if (!midiEnabled) {
            return;
        }
        
        if (midiPlayer == null) {
            try {                       
                resourceStream = SpaceHulkMidlet.instance.getClass().getResourceAsStream("/theme.mid");
                midiPlayer = Manager.createPlayer(resourceStream, "audio/midi");   
                // The player is realized and prefetched before its first start so that later
                // starts need no setup. A loop count of -1 repeats the theme forever.
                midiPlayer.realize();
                midiPlayer.prefetch();
                midiPlayer.setLoopCount(-1);
                musicPlaying = false;
            } catch (MediaException error) { return;
            } catch (IOException error) { return; }
        }
        
        try {
            midiPlayer.start();
            // musicPlaying only turns true when the player actually reports STARTED.
            if (midiPlayer.getState() == Player.STARTED) {
                musicPlaying = true;
                midiTimer = 0;
            }
        } catch (MediaException error) {}     
    }

    /**
     * Pauses the theme without closing the player, so playMusic can start it again. It does
     * nothing before the player exists.
     */
    public static void stopMusic() {
        try {
            if (midiPlayer != null) {
                midiPlayer.stop();
                musicPlaying = false;
            }
        } catch (MediaException error) {}
    }

    /**
     * Returns a value from 0 to bound - 1 for a positive bound. nextInt can be negative and Java's
     * % keeps the sign of the dividend, so a negative remainder is shifted up: nextInt -7 with
     * bound 5 gives -2, then 3. A bound of 0 returns 0 instead of dividing by zero.
     */
    public static int randomInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        int value = random.nextInt() % bound;
        if (value < 0) {
            value += bound;
        }
        return value;
    }

    /**
     * Moves each axis one step toward its target per call. The step grows with the remaining
     * distance but never exceeds it, so the camera lands exactly on the target without
     * overshooting, and arriving resets that target to -1. Example: a distance of 10 takes steps
     * of 6, 2, 1 and 1 over four calls.
     */
    public static void updateCamera() {
        if (targetX > -1) {
            // The distance is recomputed on every call, so a target changed mid-scroll takes
            // effect at once.
            scrollDistX = Math.abs(cameraX - targetX);
            if (scrollDistX > 112) {
                scrollStepX = 28;
            } else if (scrollDistX > 96) {
                scrollStepX = 20;
            } else if (scrollDistX > 80) {
                scrollStepX = 16;
            } else if (scrollDistX > 64) {
                scrollStepX = 14;
            } else if (scrollDistX > 48) {
                scrollStepX = 12;
            } else if (scrollDistX > 24) {
                scrollStepX = 10;
            } else if (scrollDistX > 16) {
                scrollStepX = 8;
            } else if (scrollDistX > 8) {
                scrollStepX = 6;
            } else if (scrollDistX > 4) {
                scrollStepX = 4;
            } else if (scrollDistX > 2) {
                scrollStepX = 2;
            } else {
                scrollStepX = 1;
            }
            
            if (cameraX > targetX) {
                cameraX -= scrollStepX;
            } else if (cameraX < targetX) {
                cameraX += scrollStepX;
            }
            
            // Targets are at least 0 and steps never overshoot, so this clamp only snaps back a
            // camera that was set below zero elsewhere.
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraX == targetX) {
                targetX = -1;
            }
        }
        // The Y axis follows the same step table and rules, using its own fields.
        if (targetY > -1) {
            scrollDistY = Math.abs(cameraY - targetY);
            if (scrollDistY > 112) {
                scrollStepY = 28;
            } else if (scrollDistY > 96) {
                scrollStepY = 20;
            } else if (scrollDistY > 80) {
                scrollStepY = 16;
            } else if (scrollDistY > 64) {
                scrollStepY = 14;
            } else if (scrollDistY > 48) {
                scrollStepY = 12;
            } else if (scrollDistY > 24) {
                scrollStepY = 10;
            } else if (scrollDistY > 16) {
                scrollStepY = 8;
            } else if (scrollDistY > 8) {
                scrollStepY = 6;
            } else if (scrollDistY > 4) {
                scrollStepY = 4;
            } else if (scrollDistY > 2) {
                scrollStepY = 2;
            } else {
                scrollStepY = 1;
            }
            
            if (cameraY > targetY) {
                cameraY -= scrollStepY;
            } else if (cameraY < targetY) {
                cameraY += scrollStepY;
            }
            
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY == targetY) {
                targetY = -1;
            }
        }
    }

    /**
     * Runs one numbered loading step per call and then advances loadStep, returning true once it
     * passes 100. Steps with no case do nothing, so loading takes more calls than there are cases.
     * Several steps allocate arrays that later steps fill (58, 67, 70, 76, 82, 84, 90), so the
     * steps must run in order.
     */
    public static boolean loadAssets() {
        // A call made while another call is inside a step returns at once without advancing.
        if (loadBusy) {
            return false;
        }
        
        loadBusy = true;
        
        try {
            switch (loadStep) {
                case 0:
                    // Step 0 initialises Loader before anything else is built.
                    Loader.init();
                    break;
                    
                case 3:
                    arrowSprites = new AnimatedSprite("/arrows.png", 2, 1, 8, 8);
                    break;
                    
                case 4:
                    tickCrossSprites = new AnimatedSprite("/tickcross.png", 1, 3, 16, 16);
                    break;
                    
                case 5:
                    TileMap.tileImage = Image.createImage("/tiles.png");
                    break;
                    
                case 6:
                    standingSprites[0] = new AnimatedSprite("/spriteTSM_STANDING.png", 1, 1, 40, 40, 20, 20);
                    standingSprites[1] = new AnimatedSprite("/spriteTSM_STANDING2.png", 1, 1, 40, 40, 20, 20);
                    standingSprites[2] = new AnimatedSprite("/spriteTSM_STANDING3.png", 1, 1, 40, 40, 20, 20);
                    break;
                    
                case 7:
                    soldierSprites[0] = new AnimatedSprite("/spriteTSM_MARINE.png", 4, 4, 40, 40, 20, 20);
                    // All three soldier sprites get identical sequence tables.
                    soldierSprites[0].sequences = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9}, {10, 10, 11, 11, 12, 12, 13, 13}};
                    soldierSprites[1] = new AnimatedSprite("/spriteTSM_SERGEANT.png", 4, 4, 40, 40, 20, 20);
                    soldierSprites[1].sequences = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9}, {10, 10, 11, 11, 12, 12, 13, 13}};
                    soldierSprites[2] = new AnimatedSprite("/spriteTSM_FLAMER.png", 4, 4, 40, 40, 20, 20);
                    soldierSprites[2].sequences = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9}, {10, 10, 11, 11, 12, 12, 13, 13}};
                    break;
                    
                case 8:
                    genestealerStanding = new AnimatedSprite("/spriteGS_STANDING.png", 1, 1, 40, 40, 20, 20);
                    genestealerSprites = new AnimatedSprite("/spriteGS.png", 4, 4, 40, 40, 20, 20);
                    genestealerSprites.sequences = new int[][]{{0, 0, 1, 2, 3, 4, 5, 6, 7, 7}, {8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15}};
                    break;
                    
                case 9:
                    blipSprite = new AnimatedSprite("/blip.png", 2, 2, 40, 40, 20, 20);
                    blipSprite.sequences = new int[][]{{3, 3, 3, 3, 3, 0, 0, 1, 1, 2, 2}};
                    break;
                    
                case 10:
                    tsmBorder = new AnimatedSprite("/tsmBorderTOP.png", 1, 1, 88, 24, 0, 0);
                    break;
                    
                case 11:
                    gsBorder = new AnimatedSprite("/gsBorderTOP.png", 1, 1, 88, 24, 0, 0);
                    break;
                    
                case 12:
                    tacmapBackground = Image.createImage("/tacmapBG.png");
                    break;
                    
                case 13:
                    crosshairSprite = new AnimatedSprite("/sh_tacscrcrosshair.png", 7, 1, 32, 32, 16, 16);
                    crosshairSprite.sequences = new int[][]{{0}, {1, 1, 2, 2, 3, 3}, {4, 4, 5, 5, 6, 6}};
                    // Starts the crosshair on sequence 0, the entry with a single frame.
                    crosshairSprite.setSequence(0);
                    break;
                    
                case 14:
                    apcpSprite = new AnimatedSprite("/apcp.png", 2, 1, 17, 20, 16, 19);
                    break;
                    
                case 16:
                    capIcons = new AnimatedSprite("/iconsCAP.png", 2, 1, 32, 7, 0, 0);
                    // Sixteen 0s followed by sixteen 1s, so the single sequence gives each of its
                    // two frames an equal share of entries.
                    capIcons.sequences = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                    break;
                    
                case 17:
                    // The int returned by each createEffect call is kept in the matching fx field.
                    fxSmoke = particles.createEffect(3, 4, 5, 50, 153, 42, 253, 70, 0, 137, 10);
                    fxSpark = particles.createEffect(3, 4, 5, 50, 220, 220, 255, 75, 75, 100, 10);
                    fxBeam = particles.createEffect(3, 1, 9, 3, 255, 0, 0, 255, 255, 0, 10);
                    fxFlash = particles.createEffect(3, 0, 9, 3, 153, 42, 253, 0, 20, 40, 10);
                    fxExplosion = particles.createEffect(3, 0, 9, 3, 150, 25, 25, 50, 10, 10, 10);
                    fxFire = particles.createEffect(3, 0, 5, 2, 200, 50, 0, 100, 100, 0, 10);
                    break;
                    
                case 18:
                    iconsOn = new AnimatedSprite("/iconsON.png", 4, 4, 32, 32, 0, 0);
                    break;
                    
                case 19:
                    iconsOff = new AnimatedSprite("/iconsOFF.png", 4, 4, 32, 32, 0, 0);
                    break;
                    
                case 20:
                    tacmapIcons = new AnimatedSprite("/tacmapIcons.png", 5, 1, 16, 16, 0, 0);
                    break;
                    
                case 21:
                    tacmapFlames = new AnimatedSprite("/tacmapFlames.png", 3, 1, 40, 40, 0, 0);
                    tacmapFlames.sequences = new int[][]{{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2}};
                    break;
                    
                case 22:
                    catSprite = new AnimatedSprite("/CAT.png", 1, 1, 40, 40, 20, 20);
                    break;
                    
                case 23:
                    campaignSprites = new AnimatedSprite("/campaign.png", 6, 1, 16, 16, 0, 0);
                    break;
                    
                case 24:
                    campaignExtras = new AnimatedSprite("/campaignExtras.png", 3, 1, 8, 8, 0, 0);
                    break;
                    
                case 25:
                    scoreFont = new AnimatedSprite("/sh_raycast_scorefont.png", 10, 1, 8, 16, 0, 0);
                    // Jumps over the empty steps 26 to 43. The increment after the switch makes
                    // the next step 44.
                    loadStep = 43;
                    break;
                    
                case 44:
                    // Requests a garbage collection after the image loading and before the text
                    // steps.
                    System.gc();
                    break;
                    
                case 45:
                    // From here on, text is pre-wrapped in MenuScreen.font at the default width of
                    // 152 pixels unless a width is given, so MenuScreen.font must already be set
                    // when these steps run.
                    MenuScreen.pressAnyKeyText = wrapText("按任意键继续");
                    // Six menus, each an array of rows, where every row is a one-string array. The
                    // first menu's first row is empty.
                    MenuScreen.menuItems = new String[][][]{
                        {{""}, {"战术模式"}, {"多人游戏"}, {"设置"}, {"帮助"}, {"关于"}, {"退出"}},
                        {{"设置"}, {"背景音乐"}, {"游戏音效"}, {"难度"}},
                        {{"关于"}},
                        {{"暂停"}, {"返回游戏"}, {"设置"}, {"返回主菜单"}},
                        {{"帮助"}, {"介绍"}, {"游戏控制"}, {"操作"}},
                        {{"选择兵种"}, {"时空兵"}, {"异型机器人"}, {"自由作战"}}
                    };
                    break;
                    
                case 46:
                    MenuScreen.difficultyNames = new String[]{"简单", "普通", "困难"};
                    // Indexed by the leftKey and rightKey arguments of drawSoftKeys. There are 11
                    // labels, at indexes 0 to 10.
                    softKeyLabels = new String[]{"选择", "返回", "确定", "是", "否", "改变", "更多", "接受", "开始", "开始", "继续"};
                    MenuScreen.quitConfirmText = wrapText("你确定退出游戏吗？");
                    break;
                    
                case 47:
                    MenuScreen.introText = wrapText("介绍：^^战锤：太空废船是经典的战锤系列游戏之一。^^战术模式：^以2维视角进行的经典的回合制游戏。^^当你在战术模式中完成了所有任务，之前被锁住的任务将被解锁。^^^^在战术模式里你都可以按右软键进入暂停菜单选择相应的操作。^^按中间键或者5键发起攻击。^^自由模式为作战演示，你可以在这个演示里对游戏增加了解。");
                    MenuScreen.controlsText = wrapText("战术模式控制：^^战术模式是2维界面，将瞄准器移动到你的成员上，点中间键或者5键选中他们。^^按上/下/左/右方向键或者2/8/4/6键可以使选中的成员向上/向下/向左/向右或者使屏幕区域向上/向下/向左/向右移动。^^当你点击了左软键一个菜单会弹出来。你可以选择进入战术模式或者根据你所选择部队的种类进行不同的操作。^^在移动成员的时候你可以直接使用方向键对他们进行控制，按中间键或者5键可以打开或者关闭门。^^用*或者#键可以在你队伍的成员间进行切换或者在布置雷达器的时候切换雷达器。^^在战斗模式中，当敌人在你的成员可以看见的范围内时用瞄准器瞄准它并按中间键或者5键进行射击。游戏会自动判断战斗是胜利，还是失败或者平局。^^当你在战术模式的时候，选择菜单中的“回合结束”可以结束本轮行动。^^按0键可以取消上次操作，但是在战斗中或者刚开了一扇门的时候取消操作是无效的。");
                    break;
                    
                case 48:
                    MenuScreen.actionCostsText = wrapText("控制：^^每个成员执行操作的次数是有限的，时空兵每回合能执行的操作为4次，异型机器人和雷达器每回合能执行的操作为6次。^^下面列出了所有种类的兵执行操作所要用去的次数：（依次是空间兵，异型机器人和雷达器）^向前移动：^1/1/1^面朝前向左或右移动：^1/1/1^向后退：^2/2/1^后退并且向左或右移动：^2/2/1^90度转身：^1/0/0^180度转身：^2/1/0^结束战斗：^1/1/-^射击：^1/-/-（上一步操作必须是前进或者后退）^火焰射击：^2/-/-^装载火焰：^4/-/-^掩护：^2/-/-^清除障碍：^1/-/-^开/关门：^1/1/1^关闭船舱：^1/1/1^^当游戏难度设置成简单模式的时候，所有的操作都只耗费一次，转身的操作不耗费次数。");
                    MenuScreen.aboutText = wrapText("关于^^战锤：太空废船^2005 Example Studio^^客服电话：^5550100^^客服邮箱：^support@publisher.example");
                    break;
                    
                case 49:
                    MenuScreen.creditsItems = wrapText("毁灭之路^2005 Example Studio^^www.studio.example^^Space Hulk^Sample Publisher");
                    MenuScreen.publisherCreditsText = wrapText("SAMPLE PUBLISHER^^Licensing Manager^John Doe^^Product Manager - Licensing^Jane Roe^^Licensing Coordinator^Alex Smith");
                    break;
                    
                case 50:
                    // Step 50 waits until loadTimeout milliseconds have passed since
                    // GameView.firstFrameTime. Until then it clears loadBusy and returns without
                    // incrementing, so each call repeats this check.
                    if (System.currentTimeMillis() - GameView.firstFrameTime < GameView.loadTimeout) {
                        loadBusy = false;
                        return false;
                    }
                    MenuScreen.aboutItems = wrapText("sigh");
                    System.gc();
                    // Only when assetsLoaded is false does this step switch GameView to state 2,
                    // start the music and drop the logo image reference.
                    if (!assetsLoaded) {
                        GameView.gameState = 2;
                        playMusic();
                        if (GameView.addLogo != null) {
                            GameView.addLogo = null;
                        }
                        System.gc();
                    }
                    break;
                    
                case 51:
                    MissionGame.endTurnQuestion = "回合结束？";
                    break;
                    
                case 52:
                    MissionGame.placementTitle = "寻找雷达器出口";
                    break;
                    
                case 53:
                    MissionGame.turnLabel = "回合";
                    break;
                    
                case 54:
                    MissionGame.killsLabel = "消灭：";
                    break;
                    
                case 55:
                    MissionGame.rescuedLabel = "解救：";
                    break;
                    
                case 56:
                    // Option labels wrap at half the screen width, which is 88 pixels, or at 100
                    // pixels for the longer ones, so a label may span several lines.
                    MissionGame.menuOptionLabels = new String[][]{
                        wrapText("回合结束", screenWidth >> 1),
                        wrapText("回合结束", screenWidth >> 1),
                        wrapText("战术模式", screenWidth >> 1),
                        wrapText("移动", screenWidth >> 1),
                        wrapText("移动", screenWidth >> 1),
                        wrapText("攻击", screenWidth >> 1),
                        wrapText("攻击", screenWidth >> 1),
                        wrapText("解除命令", (screenWidth >> 1) + 12),
                        wrapText("掩护", screenWidth >> 1),
                        wrapText("解除锁定", screenWidth >> 1),
                        wrapText("装载火焰", (screenWidth >> 1) + 12),
                        wrapText("小地图", screenWidth >> 1),
                        wrapText("结束战斗", screenWidth >> 1),
                        wrapText("雷达器转换", (screenWidth >> 1) + 12),
                        wrapText("火焰攻击", (screenWidth >> 1) + 12),
                        wrapText("火焰攻击 X 2", (screenWidth >> 1) + 12),
                        wrapText("3维画面", screenWidth >> 1)
                    };
                    break;
                    
                case 57:
                    MissionGame.messageTexts = new String[][]{
                        wrapText("无法再行动。"),
                        wrapText("不能在此转换。"),
                        wrapText("无效的目标。"),
                        wrapText("不能移动。"),
                        wrapText("布置雷达器。"),
                        wrapText("敌人出现。"),
                        wrapText("武器失灵！"),
                        wrapText("无足够弹药。")
                    };
                    break;
                    
                case 58:
                    // Step 58 only allocates three chapter slots and fills slot 0. Steps 59 and 60
                    // fill slots 1 and 2, so they depend on this step having run.
                    MissionGame.briefings = new String[3][];
                    MissionGame.briefings[0] = wrapText("通过游戏指南你可以了解游戏的规则与玩法。^^游戏中的每一步操作都会费掉一个行动点。  在指南中行动点是无限的, 但在进入游戏后每一个回合的战斗行动点都是有限的。^^当你进入战术模式时,按下左软键，在弹出的菜单里你可以选择回到战术模式或者结束这一回合的战斗，随着游戏的进行，越往后弹出的菜单选项会越多，功能也越多。^^在战术模式时你可以使用方向键控制你所选部队成员的移动。^^按中间键或者5键来选中成员。^^按左软键会弹出菜单（当你第一次选中成员的时候也会弹出）,然后你可以做需要的选择操作。^^你可以根据选择的不同成员做出不同的操作：进入战术模式，或进入移动模式，或进入战斗模式。^^需要提醒的是在指南模式中，玩家是属于单人模式，而在进入游戏模式后则是当玩家完成了自己的所有操作后由敌方进行操作，当敌方的操作结束后才再次回到玩家操作。玩家和敌方会以这种形式一直进行下去，直到游戏分出了胜负或是平局。");
                    break;
                    
                case 59:
                    MissionGame.briefings[1] = wrapText("毁灭的原罪^^自从600年前那次与血天使号的灾难性交战之后，这是人类第一次在太空中碰上一艘巨大的漂浮不定的飞船。这艘飞船是由一艘正在探索星球边缘的飞船发现的。船长试图接近废船，但是没能成功。然后，他率领飞船回到了人类星球，并且将消息通知了总部。从带回的研究数据可以看出，这艘刚发现的飞船被认定是异型机器人的太空飞船，并且被命名为毁灭号。同它的前身一样，这艘飞船还处在休眠期间，依靠自身的隐形来躲避被其他飞船发现。同其他飞船一样，这是一个的独一无二的科技的融合。这艘飞船的起源可以追溯到几十万年前的其他星系。因为保存得完好无损，这艘飞船对于星球总部来说是一个无价之宝。于是三个调查队被派遣前往调查其飞船耐击性,构造复杂程度和飞船能源。当他们向飞船飞近的同时，他们向总部发送了一个求助请求，很快，血天使号回复了这个请求。他们准备制造一次佯攻。不久后血天使号也抵达了，然后双方的指挥官召开了一次会谈。他们一致决定登陆废船，并且决定如果这次登陆失败了的话，他们将把这艘飞船炸成粉末。");
                    break;
                    
                case 60:
                    MissionGame.briefings[2] = wrapText("诅咒的产物^^废船是由太空狼号飞船发现的，它当时正在一个叫做恐怖之眼的太空重叠区进行例行巡查。太空狼号向总部反馈了刚发现的飞船的位置信息，然后又向地球发送了消息。不过太空狼号的大部门兵力都已派出，正在恐怖之眼的另一边作战。当他们的另一个战队正准备调动的时候，太空狼号收到了从血天使号飞船第一战队刚刚到达这艘飞船时发来的信息。血天使号在消息发出前的两周就收到了太空狼的信息。现在，太空狼又将陷入与异型机器人部队的战斗。巴吉拉长官——血天使号飞船的指挥官，把飞船命名为“诅咒的产物”。这艘飞船巨大无比，围绕在他周围的飞船都显得非常的渺小。废船像是一个由废旧太空飞船和太空残骸聚集成的坚实的物质，令人难以置信的是，扫描结果显示这个物质还具有能量，并且探测仪不能探测到它的内部结构。可以肯定的推断，里面有异型机器人的存在。只有唯一一个方法能够查明真相：那就是需要登上这个废船进行深入调查检测。不管驻扎在这个漂浮废船上的是什么邪恶力量，他们都不允许对血天使号构成威胁。");
                    break;
                    
                case 61:
                    MissionGame.chapterNames = new String[]{"指南", "毁灭的原罪", "诅咒的产物"};
                    break;
                    
                case 62:
                    MissionGame.missionTitles = new String[][]{
                        {"介绍", "移动", "战斗", "强力攻击"},
                        {"介绍", "自杀任务", "消除", "营救", "清洗与烧伤", "诱骗", "防守"},
                        {"介绍", "突围", "追赶", "重组", "夺取", "破坏", "限时"}
                    };
                    break;
                    
                case 63:
                    // The end-of-mission texts wrap at 164 pixels rather than the default 152.
                    MissionGame.tutorialWonText = wrapText("指南任务完成^^你可以在任何时候重新执行指南模式。", 164);
                    MissionGame.tutorialFailedText = wrapText("指南任务失败^^你没有达到所有完成任务的条件，请重新尝试。", 164);
                    break;
                    
                case 64:
                    MissionGame.marinesWonText = wrapText("时空兵赢得了胜利。", 164);
                    MissionGame.genestealersWonText = wrapText("异型机器人赢得了胜利。", 164);
                    break;
                    
                case 65:
                    MissionGame.marineVictoryText = wrapText("胜利^^你赢得了一场辉煌的胜利，它将被记录下来。", 164);
                    MissionGame.marineDefeatText = wrapText("失败^^你被你的对手羞辱了一番。", 164);
                    break;
                    
                case 66:
                    MissionGame.genestealerVictoryText = wrapText("胜利^^敌人已经被你击败了。", 164);
                    MissionGame.genestealerDefeatText = wrapText("失败^^你的指挥失误导致了失败。", 164);
                    System.gc();
                    break;
                    
                case 67:
                    // missionBriefs is indexed by chapter, then mission. Chapter 0 gets three
                    // entries here, and steps 70 and 76 allocate six each for chapters 1 and 2.
                    MissionGame.missionBriefs = new String[3][][];
                    MissionGame.missionBriefs[0] = new String[3][];
                    MissionGame.missionBriefs[0][0] = wrapText("用方向键进行移动然后用中间键或5键选中你的成员。^^选择了移动模式后，用方向键和数字键可以移动或者旋转成员。^^用中间键或者5键打开或者关闭门。^^当你结束了操作，将瞄准器移动到结束操作的标志上。^^当你的时空兵离开了游戏区域，按左软键弹出菜单后选择“回合结束”。", 164);
                    break;
                    
                case 68:
                    MissionGame.missionBriefs[0][1] = wrapText("在战斗模式中你必须至少消灭三个敌人。有一些敌人躲过了你的视线，更可怕的是雷达器已经转化出了不少异型机器人。^^率领你的部队靠近敌人。^^按左软键，在弹出的菜单中选择“攻击”。然后将瞄准器移到敌人上按中间键或者5键。^^战斗开始，你可以攻击敌人，当然也可能遭受敌人的攻击。^^重复这样的操作，直到至少三个敌人被你消灭，然后将队伍移到出口处选择“回合结束”。", 164);
                    break;
                    
                case 69:
                    MissionGame.missionBriefs[0][2] = wrapText("在火焰攻击的指南中，你必须要用火焰摧毁所有9个指定目标。^^在这个指南中你率领的是一个由两个成员组成的小队， 两个成员中有一个是火焰时空兵。^^用空间兵消灭完所有的异型机器人，将9个有绿色标志的目标焚烧了。^^用*键或#键可以在你的成员间进行切换。^^当你焚烧了某个目标后它会燃烧起来。^^焚烧目标的时候需要注意的是，最好用S型的轨迹去进行，因为焚烧的目标必须是紧挨着上一个目标的。^^当你完成了任务，将你的队伍带到出口处然后选择“回合结束”完成任务。", 164);
                    break;
                    
                case 70:
                    MissionGame.missionBriefs[1] = new String[6][];
                    MissionGame.missionBriefs[1][0] = wrapText("胜利条件：^^摧毁发射控制室里的每一个区域。^^任务介绍：^^根据侦察发现异星系的飞船装有逃生舱。必须摧毁发射控制室阻止异型机器人逃跑。", 164);
                    break;
                    
                case 71:
                    MissionGame.missionBriefs[1][1] = wrapText("胜利条件：^^消灭30个异型机器人。^^任务介绍：^^我们必须减缓敌人的发展，但不幸的是敌人已经向我们聚拢过来了。我们别无他法，只能进行死战了！", 164);
                    break;
                    
                case 72:
                    MissionGame.missionBriefs[1][2] = wrapText("胜利条件：^^将间谍机器人带回攻击室。将目标移动到间谍机器人处，之后它会自动跟随着间谍机器人。^^任务介绍：^^间谍机器人带着废船低温系统的位置和布局的关键信息。这些信息对整个战争起着关键的作用。", 164);
                    break;
                    
                case 73:
                    MissionGame.missionBriefs[1][3] = wrapText("胜利条件：^^用火焰将基因储存室的每一处都焚烧掉。^^任务介绍：^^一些空间兵被敌人俘虏了，现在正放在基因储存室里。这些基因不能落入敌人的手里，我们必须将这个房间焚烧掉。", 164);
                    break;
                    
                case 74:
                    MissionGame.missionBriefs[1][4] = wrapText("胜利条件：^^带领5个时空兵到出口处。^^任务介绍：^^我们正计划对一些残留的敌人进行决定性的攻击，但是为了计划能顺利完成必须先设一个圈套。有两队成员参加这次任务，完成后试着逃到出口处去。", 164);
                    break;
                    
                case 75:
                    MissionGame.missionBriefs[1][5] = wrapText("胜利条件：^^必须在16个回合之内逃脱^^任务介绍：^^据间谍机器人的消息，我们已经能将毒素注入到低温空气循环系统。滤毒器将毒素过滤需要花一些时间，在这段时间里我们必须阻止敌人进攻。", 164);
                    break;
                    
                case 76:
                    MissionGame.missionBriefs[2] = new String[6][];
                    MissionGame.missionBriefs[2][0] = wrapText("胜利条件：^^到达电脑控制台然后打开船舱的大门。在做了标记的地方使用控制器。^^任务介绍：^^舱门必须一直打开以便让废船上剩余的队伍参与战斗。", 164);
                    break;
                    
                case 77:
                    // These two briefs wrap narrower, at 128 pixels.
                    MissionGame.missionBriefs[2][1] = wrapText("胜利条件：^^消灭25个异型机器人并带领4个时空兵到达出口。^^任务介绍：^^飞船上的侦察必须继续下去，不能让异型机器人再次出现在这里。", 128);
                    break;
                    
                case 78:
                    MissionGame.missionBriefs[2][2] = wrapText("胜利条件：^^带领空间兵去出口。^^任务介绍：^^空间兵的队伍被敌人切断了，必须马上重新让他们归队。", 128);
                    break;
                    
                case 79:
                    MissionGame.missionBriefs[2][3] = wrapText("胜利条件：^^找回间谍机器人然后离开这个区域。^^任务介绍：^^战斗进行得并不顺利，敌人的实力被我们低估了，但我们仍有机会补救。有一个间谍机器人在废船上获取了重要的信息，这些信息对于战争的发展来说有着决定性的意义。", 164);
                    break;
                    
                case 80:
                    MissionGame.missionBriefs[2][4] = wrapText("胜利条件：^^摧毁控制器。^^关闭异型机器人的入口以压制它们的力量。^^任务介绍：^^随着撤退计划的完成，我们将给予敌人最后的一次打击。摧毁控制器将使核反应充满整个废船内。", 164);
                    break;
                    
                case 81:
                    MissionGame.missionBriefs[2][5] = wrapText("胜利条件：^^在12个回合内，至少要让两个成员到达出口处。^^任务介绍：^^破坏核反应控制系统的任务已经开始。时间紧促，逃离这里是现在唯一的目标！^^我们必须摧毁那些有害的物质然后逃离这个地方。", 164);
                    break;
                    
                case 82:
                    // missionTexts is laid out like missionBriefs: two tutorial entries here, then
                    // six per chapter, allocated in steps 84 and 90.
                    MissionGame.missionTexts = new String[3][][];
                    MissionGame.missionTexts[0] = new String[2][];
                    MissionGame.missionTexts[0][0] = wrapText("回合刚开始，必须移动雷达器。每一个雷达器都能扫描出时空兵的位置而且它能造出新的异型机器人。^^空间兵不会知道雷达器造了多少个异型机器人，直到雷达器造出了新的异型机器人并且你能在它们的视线内。^^雷达器可以在任意时刻造出异型机器人。^^在这个指南中，你必须将你的雷达器放到入口处然后用瞄准器指定它按中间键或者5键。^^同样，你可以移动瞄准器指定别的成员然后按中间键或者5键选中它。^^在选择了移动模式后，你可以用方向键或者数字键练习如何移动和转动成员。^^当你的成员面前是一扇门的时候，按中间键或者5键就可以打开或者关闭门。^^当你完成操作后选择“回合结束”结束本回合操作。", 164);
                    break;
                    
                case 83:
                    MissionGame.missionTexts[0][1] = wrapText("在战斗指南中必须消灭2到3个敌人。^^三个雷达器需要分别放到三个不同的入口处。^^*键和#键可以让你在你的成员间进行切换，这时你也可以用*键和#键将瞄准器移动到入口处。^^一个空间兵处于掩护状态（图标显示绿）。如果你在它们的视线内做任何操作它们将对你攻击。^^如果幸运的话，你可能免受攻击，但如果你不幸受到攻击，你将失去一些成员。^^如果你就在空间兵的身边，你可以按左软键，在弹出的选项中选择“攻击”。将瞄准器移到攻击目标上按中间键或者5键。^^关闭战斗将使战斗以平局收场或者损失一些成员，这就是为什么最好想一切办法去攻击你身边的敌人的原因。^^当你完成所有操作后选择“回合结束”。", 164);
                    break;
                    
                case 84:
                    MissionGame.missionTexts[1] = new String[6][];
                    MissionGame.missionTexts[1][0] = wrapText("胜利条件：^^摧毁火焰喷射时空兵。^^任务介绍：^^发射控制室是逃生的时候用的，必须阻止火焰喷射空间兵摧毁它！", 164);
                    break;
                    
                case 85:
                    MissionGame.missionTexts[1][1] = wrapText("胜利条件：^^在损失30个异型机器人前消灭时空兵队伍。^^任务介绍：^^一队空间兵愚蠢地远离了它们的防守区域。让它们为这次愚蠢的失误付出代价！", 164);
                    break;
                    
                case 86:
                    MissionGame.missionTexts[1][2] = wrapText("胜利条件：^^阻止空间兵带着间谍机器人逃跑。^^任务介绍：^^阻止时空兵逃脱！", 164);
                    break;
                    
                case 87:
                    MissionGame.missionTexts[1][3] = wrapText("胜利条件：^^消灭火焰喷射时空兵。^^任务介绍：^^我们已经获取了敌人的生命种子，但是它们对我们的闯入很愤怒，必须阻止这些敌人。", 164);
                    break;
                    
                case 88:
                    MissionGame.missionTexts[1][4] = wrapText("胜利条件：^^消灭掉六个时空兵或者更多。^^任务介绍：^^敌人的力量微不足道，但是它们进入了一个相当敏感的区域，消灭这些潜入者！", 164);
                    break;
                    
                case 89:
                    MissionGame.missionTexts[1][5] = wrapText("胜利条件：^^必须穿过堆着毒素管道的房间。^^任务介绍：^^有一帮敌人闯入了相当重要的区域，必须消除来自它们的威胁！", 164);
                    break;
                    
                case 90:
                    MissionGame.missionTexts[2] = new String[6][];
                    MissionGame.missionTexts[2][0] = wrapText("胜利条件：^^阻止时空兵，不能让它们到达船舱的大门处。^^任务介绍：^^入侵者妄图找到更多的行动路线，消灭它们！从现在开始！", 164);
                    break;
                    
                case 91:
                    MissionGame.missionTexts[2][1] = wrapText("胜利条件：^^阻止时空兵逃跑。^^任务介绍：^^仍然有一些敌人在做无谓的反抗，给它们点颜色看看。", 164);
                    break;
                    
                case 92:
                    MissionGame.missionTexts[2][2] = wrapText("胜利条件：^^阻止时空兵逃跑。在8个回合之后就不会再有援兵了。^^任务介绍：^^我们的敌人被前后切断了，狠狠地惩罚它们削减它们的实力！", 164);
                    break;
                    
                case 93:
                    MissionGame.missionTexts[2][3] = wrapText("胜利条件：^^阻止空间兵带着间谍机器人逃跑。^^任务介绍：^^我们的敌人已经发觉他们大势以去了，狠狠地打击它们吧。", 164);
                    break;
                    
                case 94:
                    MissionGame.missionTexts[2][4] = wrapText("胜利条件：^^摧毁所有的敌人^^任务介绍：^^我们的敌人对战争几乎绝望了，我们必须一鼓作气将它们摧毁，以免将来它们会报复我们。", 164);
                    break;
                    
                case 95:
                    MissionGame.missionTexts[2][5] = wrapText("胜利条件：^^阻止时空兵逃脱^^任务介绍：^^被我们大举进攻之后，一些狡猾的敌人成了漏网之鱼，它们正准备逃跑，我们需要将他们都消灭掉。", 164);
                    break;
                    
                case 97:
                    // Step 97 drops the references to the briefing strings and overlay images so
                    // the garbage collector can reclaim them.
                    briefingBody = null;
                    briefingTitle = null;
                    briefingText = null;
                    overlayImage1 = null;
                    overlayImage2 = null;
                    break;
                    
                default:
                    break;
            }
        } catch (Exception error) {
            // A failing step is reported by number and skipped, not retried. loadBusy is still
            // cleared below.
            loadFailed = true;
            System.out.println(new StringBuffer().append("exception during loadAssets block ").append(loadStep).toString());
        }
        
        loadBusy = false;
        // The counter advances after every step, including failed ones. The call that moves it to
        // 101 switches the router to state 2, sets GameView.gameState to 3, drops the logo and
        // returns true. Any later call runs this same block again and also returns true.
        if (++loadStep > 100) {
            stateRouter.setState(2);
            GameView.gameState = 3;
            if (GameView.addLogo != null) {
                GameView.addLogo = null;
            }
            System.gc();
            return true;
        }
        return false;
    }

    /**
     * Wraps at 152 pixels in MenuScreen.font and returns the new currentLines array.
     */
    public static String[] wrapText(String text) {
        layoutText(text, 152, MenuScreen.font);
        return currentLines;
    }

    public static String[] wrapText(String text, int width) {
        layoutText(text, width, MenuScreen.font);
        return currentLines;
    }

    /**
     * Draws each line below the previous one, font height + 2 pixels apart, all at the same x and
     * anchor.
     */
    public static void drawLines(Graphics graphics, String[] lines, Font font, int x, int y, int anchor, int textColor, int outlineColor) {
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedString(graphics, lines[i], font, x, y + i * (font.getHeight() + 2), anchor, textColor, outlineColor);
        }
    }

    /**
     * Draws the text eight times in outlineColor, shifted one pixel in each direction, then once
     * in textColor on top, which gives a one-pixel outline. A null font falls back to
     * MenuScreen.font.
     */
    public static void drawOutlinedString(Graphics graphics, String text, Font font, int x, int y, int anchor, int textColor, int outlineColor) {
        if (font == null) {
            font = MenuScreen.font;
        }
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        for (charIndex = 0; charIndex < shadowOffsets.length; charIndex++) {
            graphics.drawString(text, x + shadowOffsets[charIndex][0], y + shadowOffsets[charIndex][1], anchor);
        }
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Sets the vertical window from top to bottom, recentres viewCenter and draws one credit
     * frame. With reset true, it only repositions the text below the window.
     */
    public static void drawCredits(Graphics graphics, boolean reset, int top, int bottom) {
        viewTop = top;
        viewBottom = bottom;
        viewCenter = viewTop + (viewBottom - viewTop >> 1);
        drawCreditLines(graphics, reset);
    }

    /**
     * Scrolls currentLines up through the window by one pixel per call, brightest at viewCenter.
     * With reset true, it places the first line at viewBottom and draws nothing. Once the last
     * line rises more than 20 pixels above viewTop, textY returns to viewBottom, so the credits
     * loop.
     */
    public static void drawCreditLines(Graphics graphics, boolean reset) {
        if (reset) {
            textY = viewBottom;
        } else {
            graphics.setFont(MenuScreen.font);
            try {
                // Clipping to the window cuts off lines that are partly outside it. The full 176
                // by 220 clip is restored after drawing, even if drawing throws.
                graphics.setClip(0, viewTop, 176, viewBottom - viewTop);
                scrollLineY = textY;
                // Text rises one pixel per call, except while up or down is held.
                if (!upPressed && !downPressed) {
                    textY--;
                }
                for (int i = 0; i < currentLines.length; i++) {
                    // Lines up to 20 pixels above the top still draw, so a line slides out under
                    // the clip instead of vanishing while partly visible.
                    if (scrollLineY > viewTop - 20 && scrollLineY < viewBottom) {
                        // The grey level falls by 2 per pixel of distance from the centre in
                        // windows taller than 165 pixels, and by 4 in shorter ones, with a floor
                        // of 5. Example: in the window 24 to 196 the centre is 110, so a line at
                        // 60 gives 255 - 100 = 155.
                        if (viewBottom - viewTop > 165) {
                            textAlpha = 255 - (Math.abs(viewCenter - scrollLineY) << 1);
                        } else {
                            textAlpha = 255 - (Math.abs(viewCenter - scrollLineY) << 2);
                        }
                        if (textAlpha < 5) {
                            textAlpha = 5;
                        }
                        graphics.setColor(textAlpha, textAlpha, textAlpha);
                        // Anchor 17 is HCENTER | TOP, centred on x 88, half the 176-pixel width.
                        graphics.drawString(currentLines[i], 88, scrollLineY, 17);
                    }
                    scrollLineY += MenuScreen.font.getHeight() + 2;
                    if (i == currentLines.length - 1 && scrollLineY < viewTop - 20) {
                        textY = viewBottom;
                    }
                    // Every later line sits below this one, so the loop stops as soon as one line
                    // is below the window.
                    if (scrollLineY > viewBottom) {
                        break;
                    }
                }
            } catch (Exception error) {}
            graphics.setClip(0, 0, 176, 220);
        }
    }

    // Splits text into lines no wider than width; '^' forces a line break.
    // wrapMarks holds start/end pairs, -5 marks a cut inside a word, -1 ends the list.
    public static void layoutText(String text, int width, Font font) {
        // The first pass walks the text one character at a time and records in wrapMarks where
        // each line starts and ends. The second pass cuts those ranges out as trimmed strings. Any
        // exception, including one from empty text or from more than 400 marks, makes the result
        // the single line ERROR.
        try {
            wrapPos = 0;
            lastSpace = 0;
            lineStart = 0;
            wrapDone = false;
            lineCount = 0;
            wrapIndex = 0;
            while (!wrapDone) {
                // A space only records a break point, and the line carries on past it.
                if (text.substring(wrapPos, wrapPos + 1).equals(" ")) {
                    lastSpace = wrapPos++;
                } else if (text.substring(wrapPos, wrapPos + 1).equals("^")) {
                    // '^' ends the line at its own position. The '^' itself is left out of both
                    // lines because the next line starts after it.
                    lastSpace = wrapPos;
                    forceBreak = true;
                } else if (font.stringWidth(text.substring(lineStart, wrapPos)) < width) {
                    if (wrapPos + 1 < text.length()) {
                        wrapPos++;
                    } else {
                        // At the last character, the line ends including that character and the
                        // first pass finishes.
                        lineBreak = true;
                        wrapDone = true;
                    }
                } else {
                    // Too wide: the line breaks at its last space if it has one, otherwise it is
                    // cut right here.
                    lineBreak = true;
                }
                
                if (!lineBreak && !forceBreak) {
                    continue;
                }
                
                // Every break first stores the start of the current line.
                wrapMarks[wrapIndex++] = lineStart;
                lineCount++;
                
                if (forceBreak) {
                    // The end mark is the '^' position, so substring stops just before it.
                    wrapMarks[wrapIndex++] = wrapPos;
                    if (wrapPos + 1 < text.length()) {
                        wrapPos++;
                    }
                    forceBreak = false;
                    lineStart = wrapPos;
                } else if (wrapDone) {
                    wrapMarks[wrapIndex++] = wrapPos + 1;
                    wrapMarks[wrapIndex++] = -1;
                } else if (lastSpace <= lineStart) {
                    wrapMarks[wrapIndex++] = wrapPos;
                    wrapMarks[wrapIndex++] = -5;
                    lineStart = wrapPos;
                } else {
                    // Break at the space; wrapPos stays put and scanning continues. Example: for
                    // "ab cd" where "ab c" is too wide, the marks become 0,2 and 2,5, which gives
                    // "ab" and " cd", and the trim turns the second into "cd".
                    wrapMarks[wrapIndex++] = lastSpace;
                    lineStart = lastSpace;
                }
                
                lineBreak = false;
            }
            
            // Second pass: one string per recorded line, read until the -1 terminator.
            currentLines = new String[lineCount];
            lineCount = 0;
            wrapIndex = 0;
            wrapDone = false;
            
            while (wrapMarks[wrapIndex] != -1) {
                // A -5 marker takes up one slot, not a pair, so the cursor moves by one.
                if (wrapMarks[wrapIndex] == -5) {
                    StringBuffer buffer = new StringBuffer();
                    String[] lines = currentLines;
                    int last = lineCount - 1;
                    lines[last] = buffer.append(lines[last]).append("").toString();
                    wrapIndex++;
                    continue;
                }
                // trim removes the leading space that a break at a space leaves on the next line.
                currentLines[lineCount++] = text.substring(wrapMarks[wrapIndex], wrapMarks[wrapIndex + 1]).trim();
                wrapIndex += 2;
            }
        } catch (Exception error) {
            currentLines = new String[]{"ERROR"};
        }
    }

    /**
     * Draws soft key labels in the bottom corners, 2 pixels in from the edges, in light blue with
     * a dark blue outline. Anchors 4 | 32 and 8 | 32 are LEFT | BOTTOM and RIGHT | BOTTOM.
     */
    public static void drawSoftKeys(Graphics graphics, int leftKey, int rightKey) {
        if (leftHanded) {
            // leftKey and rightKey index softKeyLabels, and -1 draws nothing. Normally leftKey's
            // label goes at the left edge and rightKey's at the right. leftHanded swaps them.
            if (rightKey != -1) {
                drawOutlinedString(graphics, softKeyLabels[rightKey], smallFont, 2, screenHeight - 2, 4 | 32, 0x9999ff, 0x44);
            }
            if (leftKey != -1) {
                drawOutlinedString(graphics, softKeyLabels[leftKey], smallFont, screenWidth - 2, screenHeight - 2, 8 | 32, 0x9999ff, 0x44);
            }
        } else {
            if (rightKey != -1) {
                drawOutlinedString(graphics, softKeyLabels[rightKey], smallFont, screenWidth - 2, screenHeight - 2, 8 | 32, 0x9999ff, 0x44);
            }
            if (leftKey != -1) {
                drawOutlinedString(graphics, softKeyLabels[leftKey], smallFont, 2, screenHeight - 2, 4 | 32, 0x9999ff, 0x44);
            }
        }
    }

    /**
     * Consumes the flag on read: it returns true once per press and clears the flag, so a second
     * check in the same frame sees false. leftHanded is ignored here.
     */
    public static boolean wasRightSoftPressed() {
        if (rightSoftPressed) {
            rightSoftPressed = false;
            return true;
        }
        return false;
    }

    /**
     * Same consume-on-read rule for the physical left soft key, also ignoring leftHanded.
     */
    public static boolean wasLeftSoftPressed() {
        if (leftSoftPressed) {
            leftSoftPressed = false;
            return true;
        }
        return false;
    }

    /**
     * Reads the physical key that matches the handedness setting: leftSoftPressed normally,
     * rightSoftPressed when leftHanded. The flag is cleared on a hit.
     */
    public static boolean wasSoftKeyLeft() {
        if (leftHanded) {
            if (rightSoftPressed) {
                rightSoftPressed = false;
                return true;
            }
        } else if (leftSoftPressed) {
            leftSoftPressed = false;
            return true;
        }
        return false;
    }

    /**
     * Mirror of wasSoftKeyLeft: rightSoftPressed normally, leftSoftPressed when leftHanded.
     */
    public static boolean wasSoftKeyRight() {
        if (leftHanded) {
            if (leftSoftPressed) {
                leftSoftPressed = false;
                return true;
            }
        } else if (rightSoftPressed) {
            rightSoftPressed = false;
            return true;
        }
        return false;
    }

    // sfx stuff
    public static void playSfx(int sfxIndex) {
        // Plays effect 0 to 4. Nothing plays while soundEnabled is false.
        if (!soundEnabled) {
            return;
        }
        
        // While sfxTimer is positive, a locked death sound blocks every request and a repeat of
        // the current index is ignored. Once the timer is zero or below, the lock is released and
        // any effect may play.
        if (sfxTimer <= 0) {
            sfxTimer = 0;
            sfxLocked = false;
        } else if (sfxLocked || sfxIndex == currentSfx) {
            return;
        }
        
        // This is checked after the timer test, so playSfx(-1) still releases an expired lock
        // without playing anything.
        if (sfxIndex == -1) {
            return;
        }
        
        // Only one effect plays at a time, so the previous one is stopped first.
        if (currentSfx != -1) {
            stopSfx();
        }
        
        // Players are created once per index. If creation throws, the flag stays false and the
        // next request retries.
        if (!sfxLoaded[sfxIndex]) {
            try {
                switch (sfxIndex) {
                    case 0:
                        resourceStream = SpaceHulkMidlet.instance.getClass().getResourceAsStream("/sfxBOLTER.wav");
                        boltPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");
                        break;
                    case 1:
                        resourceStream = SpaceHulkMidlet.instance.getClass().getResourceAsStream("/sfxCLAWS.wav");
                        clawPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");
                        break;
                    case 2:
                        resourceStream = SpaceHulkMidlet.instance.getClass().getResourceAsStream("/sfxDEATH_STEALER.wav");    
                        stealerPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");
                        break;
                    case 3:
                        resourceStream = SpaceHulkMidlet.instance.getClass().getResourceAsStream("/sfxDEATH_TERMINATOR.wav");    
                        terminatorPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");
                        break;
                    case 4:
                        resourceStream = SpaceHulkMidlet.instance.getClass().getResourceAsStream("/sfxDOOR.wav");
                        doorPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");
                        break;
                }
                sfxLoaded[sfxIndex] = true;
            } catch (Exception error) {}
        }
        
        try {
            switch (sfxIndex) {
                case 0:
                    boltPlayer.start();
                    sfxTimer = 8;
                    break;
                case 1:
                    clawPlayer.start();
                    sfxTimer = 8;
                    break;
                case 2:
                    // The death sounds lock the channel and get a timer of 20 instead of 8, so
                    // other effects cannot cut them off early.
                    sfxLocked = true;
                    stealerPlayer.start();
                    sfxTimer = 20;
                    break;
                case 3:
                    sfxLocked = true;
                    terminatorPlayer.start();
                    sfxTimer = 20;
                    break;
                case 4:
                    doorPlayer.start();
                    sfxTimer = 8;
                    break;
            }
            // Recorded only after start succeeds. If start throws, currentSfx stays at -1, because
            // it was either already -1 or was reset by stopSfx.
            currentSfx = sfxIndex;
        } catch (Exception error) {}
    }

    /**
     * Clears currentSfx before stopping, so the effect counts as finished even if stop throws. An
     * index of -1 stops nothing, and sfxTimer and sfxLocked are left as they are.
     */
    public static void stopSfx() {
        int playing = currentSfx;
        currentSfx = -1;
        try {
            switch (playing) {
                case 0:
                    boltPlayer.stop();
                    break;
                case 1:
                    clawPlayer.stop();
                    break;
                case 2:
                    stealerPlayer.stop();
                    break;
                case 3:
                    terminatorPlayer.stop();
                    break;
                case 4:
                    doorPlayer.stop();
                    break;
            }
        } catch (Exception error) {}
    }

    /**
     * Places each star at x -176 to 175, y -220 to 219 and depth 102 to 161, then scatters the
     * dust points over the screen. At these depths, x / z and y / z stay within about 2 pixels, so
     * every star starts near the screen centre.
     */
    public static void initStars() {
        for (int i = 0; i < 80; i++) {
            starX[i] = randomInt(352) - 176;
            starY[i] = randomInt(440) - 220;
            starZ[i] = 100 + (randomInt(60) + 2);
        }
        for (int i = 0; i < 64; i++) {
            dustPos[i][0] = randomInt(176);
            dustPos[i][1] = randomInt(220);
        }
        starsReady = true;
    }

    /**
     * Draws the dust on every call, but moves the stars only once loadStep is past 100. Each
     * star's depth drops by one per call, and a line is drawn from its old projected point to its
     * new one, so near stars streak outward faster. Example: x -100 projects to -10 + 88 = 78 at
     * depth 10, and to -11 + 88 = 77 at depth 9.
     */
    public static void drawStars(Graphics graphics) {
        if (!starsReady) {
            return;
        }
        
        for (int i = 0; i < 64; i++) {
            // A fresh random palette colour on every call makes each dust point twinkle.
            graphics.setColor(starColors[randomInt(starColors.length)]);
            graphics.drawLine(dustPos[i][0], dustPos[i][1], dustPos[i][0], dustPos[i][1]);
        }
        
        if (loadStep > 100) {
            for (int i = 0; i < 80; i++) {
                try {
                    starPrevX = starX[i] / starZ[i] + 88;
                    starPrevY = starY[i] / starZ[i] + 110;
                    starZ[i]--;
                    starX2 = starX[i] / starZ[i] + 88;
                    starY2 = starY[i] / starZ[i] + 110;
                    
                    // A star respawns when its new point leaves the screen or its depth falls
                    // below 2. The divisor is therefore always at least 1, because a star is reset
                    // as soon as it reaches depth 1.
                    if (starX2 >= 0 && starX2 <= 176 && starY2 >= 0 && starY2 <= 220 && starZ[i] >= 2) {
                        // Depths above 70 draw dim grey. Closer stars brighten by 3 per unit of
                        // depth toward 210, 210, 255 with a blue tint: depth 40 gives 90, 90, 135.
                        if (starZ[i] * 3 > 210) {
                            graphics.setColor(50, 50, 50);
                        } else {
                            graphics.setColor(210 - starZ[i] * 3, 210 - starZ[i] * 3, 255 - starZ[i] * 3);
                        }
                        graphics.drawLine(starPrevX, starPrevY, starX2, starY2);
                    } else {
                        starX[i] = randomInt(352) - 176;
                        starY[i] = randomInt(440) - 220;
                        // Respawned stars restart at depth 60, nearer than the initial 102 to 161,
                        // so they skip the grey phase above depth 70.
                        starZ[i] = 60;
                    }
                } catch (Exception error) {}
            }
        }
    }
}
