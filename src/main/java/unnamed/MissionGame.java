/*
 * Runs the mission-select grid and the turn loop of one mission. It loads a level resource into
 * tileMap and the unit tables, turns the cells into tile graphics, reads input each frame and
 * draws the tactical view. applyMissionSetup picks the progress grid for the current mode,
 * updateMenu and renderMenu move a selection over it, and startMission loads the chosen cell
 * through buildTilesFrom and buildTiles, places units and opens the first turn with beginTurn.
 * updateGame and renderGame form a per-frame pair driven by gameState (0 computer side acting, 1
 * turn banner, 2 free cursor, 3 following a unit, 4 action menu, 5 end-turn prompt, 8 result
 * screen) and by actionMode. All state is static and shared with Units, TileMap and GameMain.
 * beginTurn copies the session into saveBuffer through saveGame, storeGame writes that buffer to
 * the record store, and loadGame reads it back when the saved cell is reopened.
 */
package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so there is one shared session at a time, and each method reads and
 * writes these fields rather than passing state around.
 */
public class MissionGame {

	/**
	 * This class only ever sets it to 1, when the turn banner is dismissed; while it is 0 the
	 * banner's right soft key leaves to router state 2 and renderGame shows a right soft key on
	 * the banner.
	 */
	public static int actionFlag = 0;

	/**
	 * Grid cell of the saved game when hasSavedCursor is set; applyMissionSetup moves the
	 * selection there and startMission calls loadGame only when the chosen cell matches it.
	 */
	public static int selectedRow = -1;
	public static int selectedCol = -1;

	/**
	 * Together with alternate and the two mode flags this decides whether the saved game belongs
	 * to the current mode: it counts when playerSide is set with neither mode flag, or when
	 * playerSide is clear, exactly one mode flag is set, and alternate is true for isThisPlayer or
	 * false for otherPlayer.
	 */
	public static boolean playerSide = false;

	public static boolean alternate = false;

	public static boolean hasSavedCursor = false;
	/**
	 * 0 while moving over the grid, 1 while the chapter briefing from column 0 is shown; the right
	 * soft key returns from 1 to 0.
	 */
	public static int menuState;
	/**
	 * Row of activeGrid under the selection, also used by the level file name and by the
	 * mission-specific rules in beginTurn, canEndTurn and buildTiles.
	 */
	public static int chapter = 0;
	/**
	 * Column of activeGrid under the selection; column 0 opens the chapter briefing, and the other
	 * columns are missions, whose texts are read at selectedSlot - 1.
	 */
	public static int selectedSlot = 0;
	/**
	 * Cell values: 0 and 3 cannot be entered (fire on 3 returns at once, fire on 0 does nothing),
	 * 1 and 4 can, and 2 marks a mission completed by endMission. Column 0 of each row holds 3 or
	 * 4.
	 */
	public static byte[][] activeGrid;

	/**
	 * Rows have different lengths (4, 7 and 7 cells here), so every column bound is taken from the
	 * row itself.
	 */
	public static byte[][] gridPlayer = new byte[][] { { 4, 1, 1, 1 },
			{ 4, 1, 1, 1, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0, 0 } };

	/**
	 * Same layout as gridPlayer except that row 0 has three cells.
	 */
	public static byte[][] gridAlt = new byte[][] { { 4, 1, 1 },
			{ 4, 1, 1, 1, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Points at flagsPlayer or flagsAlt, whichever matches activeGrid.
	 */
	public static byte[][] gridFlags;

	/**
	 * Per-cell bit flags, drawn as corner badges only when GameStateRouter.ticks is 1: 0x1 top left, 0x2 top
	 * right, 0x4 bottom left. Column 0 never shows them.
	 */
	public static byte[][] flagsPlayer = new byte[][] { { 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 } };

	/**
	 * Badge flags for gridAlt, chosen together with it in applyMissionSetup.
	 */
	public static byte[][] flagsAlt = new byte[][] { { 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 } };

	/**
	 * Drawn by renderGame at the end-turn prompt (state 5); placementTitle replaces the turn
	 * counter on the banner of the inserted placement turn.
	 */
	public static String endTurnQuestion;
	public static String placementTitle;

	public static String turnLabel;

	public static String killsLabel;

	public static String rescuedLabel;

	/**
	 * Indexed by showMessage: entry 0 follows an attack that returns -2, entry 4 is shown while
	 * units are being placed.
	 */
	public static String[][] messageTexts;

	/**
	 * One set of lines per chapter, shown in menuState 1 when column 0 is fired.
	 */
	public static String[][] briefings;

	public static String[] chapterNames;

	/**
	 * Indexed [chapter][selectedSlot]; renderMenu draws the entry only for cells that can be
	 * entered.
	 */
	public static String[][] missionTitles;

	/**
	 * The eight outcome texts on this and the following lines are chosen by endMission from the
	 * mission result and the two mode flags.
	 */
	public static String[] tutorialWonText;

	public static String[] tutorialFailedText;

	public static String[] marinesWonText;

	public static String[] genestealersWonText;

	public static String[] marineVictoryText;

	public static String[] marineDefeatText;

	public static String[] genestealerVictoryText;

	public static String[] genestealerDefeatText;

	/**
	 * Counts starPressed on the grid screen; it wraps to 0 on the twentieth press, when both grids
	 * are opened.
	 */
	private static int unlockPresses = 0;

	/**
	 * First row shown and reachable on the grid, 0 or 1; set by applyMissionSetup.
	 */
	private static int minChapter;
	/**
	 * Loop counters of renderMenu, kept as fields.
	 */
	private static int rowIndex;
	private static int colIndex;
	/**
	 * Drive the pulsing cursor colour; cursorGreen moves one step per rendered frame between 100
	 * and 255.
	 */
	private static boolean fadeUp = false;
	private static int cursorGreen = 255;
	/**
	 * Counts rendered frames for the blinking map markers and wraps after 20.
	 */
	public static int markerBlinkTimer = 0;
	/**
	 * Cells that each need some unit standing on them before side 0 can win; buildTiles fills one
	 * entry for chapter 2 slot 1 and resets friendlyCount for every map.
	 */
	public static int[][] friendlyPos = new int[4][2];
	public static int friendlyCount;
	/**
	 * Pairs read from the level file, or null when that section is empty. canEndTurn side 0 needs
	 * the first value of every pair to be 0, and renderGame marks pairs whose first value is not
	 * -1.
	 */
	public static int[][] reinforcements;
	/**
	 * Up to four cells of type 10 from the level, with -1 in unused entries.
	 */
	public static int[][] spawnPoints = new int[4][2];
	public static int spawnCount;
	/**
	 * Set by buildTiles for the two maps with an exit door. In canEndTurn an open exit blocks the
	 * win of one side, and once exitOpen is cleared it forces that side's win.
	 */
	public static boolean blockedLeft;
	public static boolean exitSouth;
	public static boolean exitOpen;
	/**
	 * Cell of the exit door on those two maps.
	 */
	public static int doorX;
	public static int doorY;
	/**
	 * Values read from the level file. Used here: [0] unit threshold for side 1, [1] target for
	 * killTally, [2] target for killCount, [3] target for rescueCount, [4] turn limit, [6] units
	 * placed per turn, [8] side that starts.
	 */
	public static int[] missionParams = new int[20];
	/**
	 * Set by canEndTurn and read by endMission: canAdvance true means side 0 won, showFailure is
	 * its opposite.
	 */
	public static boolean canAdvance;
	public static boolean showFailure;
	/**
	 * Progress counters checked by canEndTurn and shown on the turn banner; startMission zeroes
	 * them and loadGame restores them.
	 */
	public static int killCount;
	public static int killTally;
	public static int rescueCount;
	/**
	 * Indexed [chapter][selectedSlot - 1]; its lines are shown when a turn of side 0 begins.
	 */
	public static String[][][] missionBriefs;

	/**
	 * Indexed like missionBriefs and shown when a turn of side 1 begins or the placement turn is
	 * inserted.
	 */
	public static String[][][] missionTexts;

	/**
	 * Indexed by an option value from menuOptions, not by menu position.
	 */
	public static String[][] menuOptionLabels;
	/**
	 * Side to move, 0 or 1.
	 */
	public static int turnMode;
	public static int firstSide;
	/**
	 * Round counter starting at 1; beginTurn raises it when a round completes.
	 */
	public static int turnNumber;

	/**
	 * True for chapter 0 missions, where the first end of turn ends the mission.
	 */
	public static boolean isPrologue;

	public static boolean showAfterWin;

	/**
	 * When true, side 0 is moved by the computer; with both mode flags set neither side is manual
	 * and the banners skip themselves.
	 */
	public static boolean otherPlayer;

	/**
	 * When true, side 1 is moved by the computer and the start-point placements happen
	 * automatically.
	 */
	public static boolean isThisPlayer;
	/**
	 * Unit the computer side is working with; unitSelected keeps it across frames until it has
	 * nothing left to do.
	 */
	public static int selectedUnit;
	public static boolean unitSelected;
	public static int gameState;
	/**
	 * 0 picking units and menu options, 1 aiming an attack from attacker, 2 placing new units on
	 * start points.
	 */
	public static int actionMode;
	/**
	 * Cell types indexed [row][col], while TileMap.tiles is indexed [col][row]; every write to
	 * both must swap the indices.
	 */
	public static int[][] tileMap = new int[64][64];
	/**
	 * Up to 50 triples read from the level file.
	 */
	public static int[][] triggers = new int[50][3];
	/**
	 * Cells of type 5, up to 30; startCount is how many are filled and startIndex is the one the
	 * camera cycles to.
	 */
	public static int[][] startPoints = new int[30][2];
	public static int startCount;
	public static int startIndex;
	/**
	 * Units still to place this turn; a placement turn ends when it reaches 0.
	 */
	public static int movesLeft;

	private static int lastResult = 0;
	/**
	 * Each row is one action menu group; each value is both the icon frame and the
	 * menuOptionLabels index of an option.
	 */
	public static int[][] menuOptions = new int[][] { { 2, 7, 11, 0 },
			{ 3, 5, 12, 8, 2 }, { 3, 9, 12, 2 }, { 3, 14, 12, 10, 2 },
			{ 2, 11, 1 }, { 2, 11 }, { 4, 6, 2 }, { 4, 13, 2 } };

	/**
	 * menuGroup is the group on screen, menuTarget the one requested; renderGame swaps them only
	 * once the menu is fully hidden, so a change slides the old menu out before the new one comes
	 * in.
	 */
	public static int menuGroup;
	public static int menuTarget;
	public static int menuCursor;
	/**
	 * Top-left of the action menu column; menuY 220 is the bottom edge of the 176 by 220 screen,
	 * where the menu is fully hidden.
	 */
	public static int menuX = 0;
	public static int menuY = 220;
	/**
	 * Message shown by drawMessage, or -1 for none; msgAlpha is its brightness.
	 */
	private static int pendingMsgIndex = -1;
	private static int msgAlpha = 0;

	/**
	 * Tile under the screen centre in the cursor states, recomputed every frame.
	 */
	public static int cursorTileX;
	public static int cursorTileY;
	/**
	 * Unit whose menu is open or being followed, or -1.
	 */
	public static int targetUnit;
	/**
	 * Unit acting in aim mode; kept so cancelling the aim can reopen its menu.
	 */
	public static int attacker;
	/**
	 * Crosshair hints read and cleared by renderGame after each drawn frame.
	 */
	public static boolean didShoot = false;
	public static boolean didSpecial = false;

	/**
	 * Set while the cursor is on a valid target and cleared after each rendered frame.
	 */
	public static boolean attackReady = false;

	/**
	 * Selects a ranged rather than close attack in Units.canAttack, Units.attack and
	 * Units.attackCell.
	 */
	public static boolean attackRanged;

	/**
	 * Set only by option 14; switches aim mode to the Units.canFlameAt and Units.aimFlamer path.
	 */
	public static boolean attackMelee;

	/**
	 * Passed through to Units.aimFlamer.
	 */
	public static boolean attackFlag;

	/**
	 * While set, updateGame only waits for the right soft key and renderGame draws the overview
	 * map.
	 */
	public static boolean showingMap;

	/**
	 * Set by any frame not drawing the overview; the menu clears it so one normal frame is drawn
	 * before the overview.
	 */
	public static boolean mapPrepared;

	/**
	 * Keeps the overview from being drawn again on later frames while showingMap stays set.
	 */
	public static boolean mapDrawn;

	/**
	 * Overview size in cells, from the occupied bounding box.
	 */
	public static int mapWidthTiles;
	public static int mapHeightTiles;
	public static int mapCol;
	public static int mapRow;
	public static int mapUnitIdx;
	/**
	 * Pixels per cell in the overview, from 5 down to 1.
	 */
	public static int mapScale;
	/**
	 * Unit under the cursor, or the unit the camera centres on at turn start.
	 */
	private static int hoverUnit;

	/**
	 * Marks the placement turn that beginTurn inserts for side 1 at mission start, so its end does
	 * not count a round.
	 */
	private static boolean returnAfterMission;
	/**
	 * Camera speeds in pixels per frame; index 7 is standstill and indices 0 and 14 are the
	 * fastest, 10 pixels left or right.
	 */
	public static int[] cursorOffsets = { -10, -9, -8, -7, -6, -5, -4, 0, 4, 5,
			6, 7, 8, 9, 10 };
	public static int cursorXOff = 7;
	public static int cursorYOff = 7;
	/**
	 * Frames in which the computer side's unit had nothing to do.
	 */
	public static int idleFrames = 0;
	public static int screenX;
	public static int screenY;
	/**
	 * Bounding box of non-zero cells from buildTiles, with the maximums padded by 5; used to clamp
	 * the camera and size the overview.
	 */
	private static int mapMaxX;
	private static int mapMaxY;
	private static int mapMinX;
	private static int mapMinY;
	/**
	 * State of the decorated floor rotation in buildTiles.
	 */
	private static int runLength;
	private static int runMax;
	private static int tileBase;
	private static int tileMaxBase;
	private static int tileCur;
	/**
	 * Open only while buildTilesFrom reads a level.
	 */
	public static InputStream stream;
	public static DataInputStream dStream;
	private static int tmpByteY;
	private static int tmpX;
	private static int reinforcementBytes;
	private static int patrolBytes;
	private static int paramCount;
	private static int reinforcementIndex;
	private static int cellValue;
	private static int unitIconId;
	/**
	 * Whole save snapshot, written to the record store as one record.
	 */
	private static byte[] saveBuffer = new byte[6144];
	private static int bufferPos;
	private static byte recX;
	private static byte recY;
	private static RecordStore recordStore;
	private static byte byteTmp;
	private static int byte0;
	private static int byte1;
	private static int byte2;
	private static int byte3;
	/**
	 * Cells of types 2, 3 and 4, each as kind (0, 1 or 2), column, row and a spawned flag; at most
	 * 10 fit.
	 */
	private static int[][] pathNodes = new int[10][4];
	private static int pathNodeCount = 0;

	/**
	 * Each mode gets its grid; alternate and playerSide are rewritten only without a saved game,
	 * since they tie the save to its mode.
	 */
	public static void applyMissionSetup() {
		menuState = 0;

		// isThisPlayer is tested first, so with both mode flags set gridPlayer is used.
		if (isThisPlayer) {
			activeGrid = gridPlayer;
			gridFlags = flagsPlayer;
			if (!hasSavedCursor) {
				alternate = true;
				playerSide = false;
			}
		} else if (otherPlayer) {
			activeGrid = gridAlt;
			gridFlags = flagsAlt;
			if (!hasSavedCursor) {
				alternate = false;
				playerSide = false;
			}
		} else {
			activeGrid = gridAlt;
			gridFlags = flagsAlt;
			if (!hasSavedCursor) {
				playerSide = true;
			}
		}
		// The two flag tests together mean exactly one of otherPlayer and isThisPlayer is set.
		// Only then, with GameStateRouter.ticks 0, is row 0 reachable.
		if ((GameStateRouter.ticks == 0)
				&& ((!otherPlayer) || (!isThisPlayer)) && ((otherPlayer) || (isThisPlayer))) {
			minChapter = 0;
		} else {
			minChapter = 1;
			// Row 0 hidden: a selection still on it moves to row 1.
			if (chapter < minChapter) {
				chapter = minChapter;
			}
		}
		// Jumps to the saved cell, overriding the row clamp above.
		if ((GameStateRouter.ticks == 0) && (hasSavedCursor)) {
			chapter = selectedRow;
			selectedSlot = selectedCol;
		}
		// With neither mode flag the row-0 cells are never offered, so the selection moves to row
		// 1, column 0.
		if ((isThisPlayer == false) && (otherPlayer == false) && (chapter == 0)) {
			chapter = 1;
			selectedSlot = 0;
		}
	}

	public static void updateMenu() {
		switch (menuState) {
		case 0:
			if (GameMain.starPressed) {
				GameMain.starPressed = false;
				// Twenty presses of starPressed on this screen open every cell of both grids,
				// turning 0 into 1 and 3 into 4.
				unlockPresses += 1;
				// Counter reaches 20 on the twentieth press, then starts again.
				if (unlockPresses > 19) {
					unlockPresses = 0;

					// unlock every mission of both campaigns
					for (int row = 0; row < gridPlayer.length; row += 1) {
						for (int col = 0; col < gridPlayer[row].length; col += 1) {
							if (gridPlayer[row][col] == 3) {
								gridPlayer[row][col] = 4;
							}
							if (gridPlayer[row][col] == 0) {
								gridPlayer[row][col] = 1;
							}
						}
					}
					for (int row = 0; row < gridAlt.length; row += 1) {
						for (int col = 0; col < gridAlt[row].length; col += 1) {
							if (gridAlt[row][col] == 3) {
								gridAlt[row][col] = 4;
							}
							if (gridAlt[row][col] == 0) {
								gridAlt[row][col] = 1;
							}
						}
					}
				}
			}
			// Leaves the grid for MenuScreen screen 0 with neither mode flag, screen 5 otherwise;
			// the logo image is dropped before System.gc so its memory can be reclaimed.
			if (GameMain.wasSoftKeyRight()) {
				if ((!otherPlayer) && (!isThisPlayer)) {
					MenuScreen.screenState = 0;
					MenuScreen.cursor = 1;
				} else {
					MenuScreen.screenState = 5;
				}
				MenuScreen.cursor = 1;

				GameView.gameState = 2;

				if (GameView.addLogo != null) {
					GameView.addLogo = null;
				}
				System.gc();
			} else {
				if (GameMain.firePressed || GameMain.wasSoftKeyLeft()) {
					GameMain.firePressed = false;

					// Cells of 0 do nothing and 3 returns; 1, 2 and 4 go on.
					if (activeGrid[chapter][selectedSlot] != 0) {
						if (activeGrid[chapter][selectedSlot] == 3) {
							return;
						}
						// Column 0 shows the chapter briefing; any other column hands control to
						// the router with GameStateRouter.ticks as the state.
						if (selectedSlot == 0) {
							menuState = 1;

							GameMain.currentLines = briefings[chapter];
							GameMain.drawCredits(null, true, 0, 204);
						} else {
							GameMain.stateRouter.setState(GameStateRouter.ticks);
						}
					}
				} else {
					// Each direction flag is cleared when used, so a press moves one step. Row moves
					// stop at minChapter and at the last row.
					if (GameMain.upPressed) {
						GameMain.upPressed = false;

						if (chapter > minChapter) {
							chapter -= 1;
						}
					} else if (GameMain.downPressed) {
						GameMain.downPressed = false;
						if (chapter < (activeGrid.length - 1)) {
							chapter += 1;
						}
					} else if (GameMain.leftPressed) {
						GameMain.leftPressed = false;
						if (selectedSlot > 0) {
							selectedSlot -= 1;
						}
					} else if (GameMain.rightPressed) {
						GameMain.rightPressed = false;
						if (selectedSlot < (activeGrid[chapter].length - 1)) {
							selectedSlot += 1;
						}
					}
					// Moving to a shorter row can leave the column out of range; e.g. column 6 of
					// a 7-cell row, moved up to a 4-cell row, becomes column 3.
					if (selectedSlot >= activeGrid[chapter].length) {
						selectedSlot = (activeGrid[chapter].length - 1);
					}
				}
			}
			break;
		case 1:
			if (GameMain.wasSoftKeyRight()) {
				menuState = 0;
			}
			break;
		}
	}

	public static void renderMenu(Graphics g) {
		if (!GameMain.musicPlaying) {
			GameMain.playMusic();
		}
		// Clears the 176 by 220 screen; the backdrop is centred with (176 - width) >> 1, as the
		// shift binds after the subtraction.
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		GameMain.drawStars(g);
		if (GameMain.backdropImage1 != null) {
			g.drawImage(GameMain.backdropImage1, 176 - GameMain.backdropImage1.getWidth() >> 1,
					220 - GameMain.backdropImage1.getHeight() >> 1, 20);
		}
		switch (menuState) {
		case 0:

			g.setColor(50, cursorGreen, 50);

			// pulse the cursor colour between 100 and 255
			if (fadeUp) {
				cursorGreen += 1;
				if (cursorGreen > 254) {
					fadeUp = false;
				}

			} else {
				cursorGreen -= 1;

				if (cursorGreen < 100) {
					fadeUp = true;
				}
			}

			// Cell (row, col) sits at x 17 + col * 21, y 63 + row * 26, e.g. row 1 col 2 at (59,
			// 89). The 19-pixel box lies 2 pixels outside the 16-pixel icon and the four lines run
			// from it to the screen edges.
			g.drawRect(17 + selectedSlot * 21 - 2, 63 + chapter * 26 - 2, 19,
					19);
			g.drawLine(17 + selectedSlot * 21 + 8, 0, 17 + selectedSlot * 21 + 8,
					63 + chapter * 26 - 2);
			g.drawLine(17 + selectedSlot * 21 + 8,
					63 + chapter * 26 + 16 + 2, 17 + selectedSlot * 21 + 8, 220);
			g.drawLine(0, 63 + chapter * 26 + 8, 17 + selectedSlot * 21 - 2,
					63 + chapter * 26 + 8);
			g.drawLine(17 + selectedSlot * 21 + 2 + 16,
					63 + chapter * 26 + 8, 176, 63 + chapter * 26 + 8);

			// Starts at minChapter, so row 0 is not drawn when it cannot be reached.
			for (rowIndex = minChapter; rowIndex < activeGrid.length; rowIndex += 1) {
				for (colIndex = 0; colIndex < activeGrid[rowIndex].length; colIndex += 1) {
					// Frame per cell: 3 uses frame 1, 4 frame 0, 0 frame 3 or 5, and 1 or 2 frame
					// 2 or 4, the second choice when otherPlayer is set.
					if (activeGrid[rowIndex][colIndex] == 3) {
						GameMain.campaignSprites.setFrame(1);
					} else if (activeGrid[rowIndex][colIndex] == 4) {
						GameMain.campaignSprites.setFrame(0);
					} else if (activeGrid[rowIndex][colIndex] == 0) {
						if (!otherPlayer) {
							GameMain.campaignSprites.setFrame(3);
						} else {
							GameMain.campaignSprites.setFrame(5);
						}
					} else if (!otherPlayer) {
						GameMain.campaignSprites.setFrame(2);
					} else {
						GameMain.campaignSprites.setFrame(4);
					}
					// The saved cell of the current mode gets a white square behind its icon,
					// except when GameStateRouter.ticks is 1.
					if ((GameStateRouter.ticks != 1) && (hasSavedCursor)
							&& (selectedRow == rowIndex) && (selectedCol == colIndex)) {
						if (((playerSide) && (!isThisPlayer) && (!otherPlayer))
								|| ((!playerSide)
										&& ((isThisPlayer ^ otherPlayer)) && (((isThisPlayer) && (alternate)) || ((otherPlayer) && (!alternate))))) {
							g.setColor(16777215);
							g.fillRect(17 + colIndex * 21 - 1, 63 + rowIndex * 26 - 1,
									16 + 2, 16 + 2);
						}
					}

					GameMain.campaignSprites.draw(g, 17 + colIndex * 21, 63 + rowIndex * 26);

					// With ticks 1 the flag badges are drawn for open cells outside column 0;
					// otherwise only completed cells get the frame 2 badge.
					if (GameStateRouter.ticks == 1) {
						if ((activeGrid[rowIndex][colIndex] != 0) && (colIndex > 0)) {
							if ((gridFlags[rowIndex][colIndex] & 0x1) > 0) {
								GameMain.campaignExtras.setFrame(2);
								GameMain.campaignExtras.draw(g, 17 + colIndex * 21 - 2, 63
										+ rowIndex * 26 - 2);
							}
							if ((gridFlags[rowIndex][colIndex] & 0x2) > 0) {
								GameMain.campaignExtras.setFrame(0);
								GameMain.campaignExtras.draw(g, 17 + colIndex * 21 + 16 - 6,
										63 + rowIndex * 26 - 2);
							}
							if ((gridFlags[rowIndex][colIndex] & 0x4) > 0) {
								GameMain.campaignExtras.setFrame(1);
								GameMain.campaignExtras.draw(g, 17 + colIndex * 21 - 2, 63
										+ rowIndex * 26 + 16 - 6);
							}
						}
					} else if (activeGrid[rowIndex][colIndex] == 2) {
						GameMain.campaignExtras.setFrame(2);
						GameMain.campaignExtras.draw(g, 17 + colIndex * 21 - 2, 63 + rowIndex * 26
								- 2);
					}
				}
			}
			// Names appear only for cells that can be entered.
			if ((activeGrid[chapter][selectedSlot] != 0)
					&& (activeGrid[chapter][selectedSlot] != 3)) {
				GameMain.drawOutlinedString(g, chapterNames[chapter], null, 88, 24,
						33, 16777215, 0);

				GameMain.drawOutlinedString(g, missionTitles[chapter][selectedSlot],
						null, 88, 26, 17, 16777215, 0);
			}

			// Left soft key 2 for a briefing, 10 for the cell holding this mode's saved game, 8
			// for other missions, and -1 hides it on cells that cannot be entered.
			if ((activeGrid[chapter][selectedSlot] != 0)
					&& (activeGrid[chapter][selectedSlot] != 3)) {
				if (selectedSlot == 0) {
					GameMain.drawSoftKeys(g, 2, 1);
				} else if ((hasSavedCursor) && (selectedRow == chapter)
						&& (selectedCol == selectedSlot)) {
					if (((playerSide) && (!isThisPlayer) && (!otherPlayer))
							|| ((!playerSide) && ((isThisPlayer ^ otherPlayer)) && (((isThisPlayer) && (alternate))
									|| ((otherPlayer) && (!alternate))))) {
						GameMain.drawSoftKeys(g, 10, 1);
					} else {
						GameMain.drawSoftKeys(g, 8, 1);
					}
				} else {
					GameMain.drawSoftKeys(g, 8, 1);
				}
			} else {
				GameMain.drawSoftKeys(g, -1, 1);
			}
			break;
		case 1:
			GameMain.drawCreditLines(g, false);
			GameMain.drawSoftKeys(g, -1, 1);
			break;
		}
	}

	/**
	 * Returns to the free cursor with no action pending.
	 */
	public static void enterPlayState() {
		gameState = 2;

		actionMode = 0;
	}

	/**
	 * Asks for a menu group; renderGame slides the current menu out before the group changes.
	 */
	public static void setMenuTarget(int val) {
		menuTarget = val;

		gameState = 4;
	}

	/**
	 * Type 1 becomes group 3 when unit field 25 is 1, else group 2 when field 14 is 1, else group
	 * 1; type 6 becomes group 7 for units of kind 3, else group 6. Other types change nothing.
	 */
	public static void openSubMenu(int type, int unit) {
		switch (type) {
		case 1:
			if (Units.units[unit][25] == 1) {
				menuTarget = 3;
				gameState = 4;
			} else if (Units.units[unit][14] == 1) {
				menuTarget = 2;
				gameState = 4;
			} else {
				menuTarget = type;
				gameState = 4;
			}
			break;
		case 6:
			if (Units.units[unit][0] == 3) {
				menuTarget = 7;
				gameState = 4;
			} else {
				menuTarget = type;
				gameState = 4;
			}
			break;
		}
	}

	/**
	 * Starts a message at full brightness; drawMessage fades it.
	 */
	public static void showMessage(int msgIndex) {
		pendingMsgIndex = msgIndex;

		msgAlpha = 255;
	}

	public static void drawMessage(Graphics g) {
		// Fades by 8 per frame: 255, 247 and so on to 7, then -1 clamps to 0 and clears the
		// message, so it shows for 32 frames.
		if ((pendingMsgIndex == -1) || (msgAlpha <= 0)) {
			return;
		}
		g.setColor((msgAlpha << 16) | (msgAlpha << 8) | msgAlpha);

		GameMain.drawLines(g, messageTexts[pendingMsgIndex], MenuScreen.font, 88, 40,
				17, (msgAlpha << 16) | (msgAlpha << 8) | msgAlpha, 0);

		msgAlpha -= 8;
		if (msgAlpha < 0) {
			msgAlpha = 0;
			pendingMsgIndex = -1;
		}
	}

	/**
	 * Units.reset and the map load each sit in their own try, so a failure is silently skipped and
	 * the mission starts with whatever was loaded.
	 */
	public static void startMission() {
		showingMap = false;
		Units.autoPlaying = false;
		try {
			Units.reset();
		} catch (Exception ex) {
		}
		try {
			// Chapter 0 maps are named "chapter_slot_TSM.shed" or "chapter_slot_GS.shed" depending
			// on isThisPlayer; other chapters use "chapter_slot.shed", e.g. "2_3.shed".
			if (chapter == 0) {
				isPrologue = true;
				if (isThisPlayer) {
					buildTilesFrom(new StringBuffer().append("").append(chapter)
							.append("_").append(selectedSlot).append("_TSM.shed")
							.toString(), tileMap);
				} else {
					buildTilesFrom(new StringBuffer().append("").append(chapter)
							.append("_").append(selectedSlot).append("_GS.shed")
							.toString(), tileMap);
				}
			} else {
				isPrologue = false;

				buildTilesFrom(new StringBuffer().append("").append(chapter)
						.append("_").append(selectedSlot).append(".shed")
						.toString(), tileMap);
			}
		} catch (Exception ex) {
		}
		// missionParams[8] picks which side moves first. turnMode starts equal to firstSide, so the
		// fresh beginTurn does not count a round.
		if (missionParams[8] == 0) {
			firstSide = 0;
		} else {
			firstSide = 1;
		}
		turnNumber = 1;

		turnMode = firstSide;
		gameState = 1;

		selectedUnit = -1;
		unitSelected = false;
		targetUnit = -1;

		killCount = 0;
		killTally = 0;
		rescueCount = 0;

		// With side 1 automatic, up to 20 random tries place missionParams[6] units on free start
		// points; busy or failed points use up tries, so fewer can be placed.
		movesLeft = missionParams[6];
		if (isThisPlayer) {
			int tries = 20;
			do {
				if (movesLeft <= 0) {
					break;
				}
				int point = GameMain.randomInt(startCount);
				if ((Units.isFree(startPoints[point][0], startPoints[point][1]))
						&& (Units.spawn(3, startPoints[point][0], startPoints[point][1], -1,
								new int[] { GameMain.randomInt(7) }))) {
					movesLeft -= 1;
				}
				tries -= 1;
			} while (tries > 0);
		}
		Units.refreshUnits();
		// Runs before loadGame, so a restored save overwrites the turn values set here.
		beginTurn(true);
		GameStateRouter.state = 0;

		// Only the cell holding this mode's saved game restores it, and the save is used once.
		if ((hasSavedCursor) && (selectedRow == chapter)
				&& (selectedCol == selectedSlot)) {
			if (((playerSide) && (!isThisPlayer) && (!otherPlayer))
					|| ((!playerSide) && ((isThisPlayer ^ otherPlayer)) && (((isThisPlayer) && (alternate))
							|| ((otherPlayer) && (!alternate))))) {
				loadGame();
				hasSavedCursor = false;
			}
		}
	}

	/**
	 * With fresh false it first ends the turn of turnMode: a win ends the mission, and in a
	 * prologue any end of turn ends it.
	 */
	private static void beginTurn(boolean fresh) {
		pendingMsgIndex = -1;

		menuY = 220;
		// turnMode differs from firstSide when the side that moves second has just finished. That
		// completes a round, so turnNumber advances, except after the placement pass flagged by
		// returnAfterMission.
		if (turnMode != firstSide) {
			Units.refreshUnits();
			if (returnAfterMission) {
				returnAfterMission = false;
			} else {
				turnNumber += 1;
			}
		}

		if (!fresh) {
			// canEndTurn is asked about the side that just moved; in a prologue a false answer
			// still ends the mission, as a failure.
			if (canEndTurn(turnMode)) {
				if (isPrologue) {
					showAfterWin = true;
				}
				endMission();
				return;
			} else if (isPrologue) {
				showAfterWin = false;
				endMission();
				return;
			} else {
				// No winner yet, so play passes to the other side.
				if (turnMode == 0) {
					turnMode = 1;
				} else {
					turnMode = 0;
				}
			}
		}
		GameMain.drawCredits(null, true, 40, 196);

		// Side 1's turn: mission-specific changes, automatic placement when that side is
		// computer-run, and a camera start.
		if (turnMode == 1) {
			GameMain.currentLines = missionTexts[chapter][(selectedSlot - 1)];

			// Chapter 2 slot 6, turn 4: two start points at (34, 18) and (34, 24) are added,
			// marked type 5 with tile 3, and two units are placed per turn from then on.
			if ((chapter == 2) && (selectedSlot == 6) && (turnNumber == 4)) {
				missionParams[6] = 2;
				startPoints[startCount][0] = 34;
				startPoints[startCount][1] = 18;
				startCount += 1;
				startPoints[startCount][0] = 34;
				startPoints[startCount][1] = 24;
				startCount += 1;
				tileMap[18][34] = 5;
				tileMap[24][34] = 5;
				TileMap.tiles[34][18] = 3;
				TileMap.tiles[34][24] = 3;
			} else if ((chapter == 2) && (selectedSlot == 3)
					&& (turnNumber == 8)) {
				missionParams[6] = 0;
			}

			movesLeft = missionParams[6];
			if (isThisPlayer) {
				try {
					int tries = 10;
					// Up to 10 tries per turn; a try that fails still counts.
					while (movesLeft > 0) {
						int point = GameMain.randomInt(startCount);
						if ((Units.isFree(startPoints[point][0], startPoints[point][1]))
								&& (Units.spawn(3, startPoints[point][0], startPoints[point][1],
										-1, new int[] { GameMain.randomInt(7) }))) {
							movesLeft -= 1;
						}
						tries -= 1;
						if (tries <= 0) {
							break;
						}
					}

					Units.updateBlips();
				} catch (Exception ex) {
				}
				hoverUnit = Units
						.nextUnit(turnMode == 0, -1);
				if (hoverUnit != -1) {

					// Centres the unit: tile position plus its pixel offsets (fields 5 and 6) plus
					// half a tile, minus 88 and 110, half the screen size. With 24-pixel tiles, a
					// unit on column 10 with offset 0 gives cameraX 240 + 12 - 88 = 164.
					GameMain.cameraX = ((Units.units[hoverUnit][1] * TileMap.tileWidth) + Units.units[hoverUnit][5] + (TileMap.tileWidth >> 1) - 88);
					GameMain.cameraY = ((Units.units[hoverUnit][2] * TileMap.tileHeight) + Units.units[hoverUnit][6] + (TileMap.tileHeight >> 1) - 110);

					GameMain.targetX = -1;
					GameMain.targetY = -1;
				}
			} else {
				// Manual side 1 starts looking at the current start point, then startIndex goes
				// back to 0 for cycling.
				GameMain.cameraX = (startPoints[startIndex][0] * TileMap.tileWidth + (TileMap.tileWidth >> 1) - 88);
				GameMain.cameraY = (startPoints[startIndex][1] * TileMap.tileHeight + (TileMap.tileHeight >> 1) - 110);
			}
			startIndex = 0;
		} else {
			// Side 0's turn starts on its first unit after Units.prepareSide.
			GameMain.currentLines = missionBriefs[chapter][(selectedSlot - 1)];
			hoverUnit = Units.nextUnit(
					turnMode == 0, -1);
			Units.prepareSide();
			if (hoverUnit != -1) {
				GameMain.cameraX = ((Units.units[hoverUnit][1] * TileMap.tileWidth) + Units.units[hoverUnit][5] + (TileMap.tileWidth >> 1) - 88);
				GameMain.cameraY = ((Units.units[hoverUnit][2] * TileMap.tileHeight) + Units.units[hoverUnit][6] + (TileMap.tileHeight >> 1) - 110);
			}
		}
		Units.startTurn();

		// Clears every selection, aim and pending camera pan from the last turn and shows the
		// banner.
		selectedUnit = -1;
		unitSelected = false;
		targetUnit = -1;
		attacker = -1;
		Units.moveTarget = -1;
		Units.moving = false;
		GameMain.targetX = -1;
		GameMain.targetY = -1;
		cursorXOff = 7;
		cursorYOff = 7;
		gameState = 1;

		actionMode = 0;
		// At mission start, when side 1 is manual and side 0 moves first, a placement turn for
		// side 1 is inserted; its end flips back to side 0 without counting a round.
		if (fresh) {
			if ((!isThisPlayer) && (firstSide != 1)) {
				gameState = 1;
				actionMode = 0;
				turnMode = 1;
				returnAfterMission = true;
				GameMain.currentLines = missionTexts[chapter][(selectedSlot - 1)];
			} else {
				returnAfterMission = false;
			}
		}
		// Snapshot only into saveBuffer; storeGame writes it out. The short sleep follows a
		// garbage collection.
		saveGame();
		try {
			System.gc();
			Thread.sleep(250L);
		} catch (Exception ex) {
		}
	}

	/**
	 * Decides whether the side that just moved has won; a true result goes through endMission.
	 * Side 0 starts from true and each unmet objective clears it; side 1 starts from true and
	 * keeps it unless side 1 still has units left.
	 */
	public static boolean canEndTurn(int side) {
		boolean dong = true;
		int enemyCount;
		if (side == 0) {
			if (reinforcements != null) {
				// Any reinforcement pair whose first value is not 0 blocks the win.
				for (enemyCount = 0; enemyCount < reinforcements.length; enemyCount += 1) {
					if (reinforcements[enemyCount][0] != 0) {
						dong = false;
						break;
					}
				}
			}

			// A target of 0 in missionParams 1, 2 or 3 is not checked.
			if ((missionParams[2] > 0) && (killCount < missionParams[2])) {
				dong = false;
			}

			if ((missionParams[1] > 0) && (killTally < missionParams[1])) {
				dong = false;
			}

			if ((missionParams[3] > 0) && (rescueCount < missionParams[3])) {
				dong = false;
			}

			// Each friendly cell needs some unit whose column and row (fields 1 and 2) match it.
			if (friendlyCount > 0) {
				for (enemyCount = 0; enemyCount < friendlyCount; enemyCount += 1) {
					boolean found = false;
					for (int unit = 0; unit < Units.units.length; unit += 1)
						if ((Units.units[unit][1] == friendlyPos[enemyCount][0])
								&& (Units.units[unit][2] == friendlyPos[enemyCount][1])) {
							found = true;
						}
					if (!found) {
						dong = false;
						break;
					}
				}
			}

			// The exit decides alone: open blocks the win, closed grants it whatever else failed.
			if ((exitSouth) && (exitOpen)) {
				dong = false;
			} else if ((exitSouth) && (!exitOpen)) {
				dong = true;
			}

			// Chapter 2 slot 6 is lost once the turn limit in [4] is reached without the [1]
			// target; this returns true with the loss already recorded.
			if ((chapter == 2) && (selectedSlot == 6)
					&& (killTally < missionParams[1])
					&& (turnNumber >= missionParams[4])) {
				canAdvance = false;
				showFailure = true;
				return true;
			}
			// Chapter 1 slot 6 cannot be won by side 0 here.
			if ((chapter == 1) && (selectedSlot == 6)) {
				dong = false;
			}
			if (dong) {
				canAdvance = true;
				showFailure = false;
			}
		} else {
			// With reinforcements, a kind-1 unit with field 25 set keeps side 1 from winning;
			// without them the kind-1 units are counted.
			enemyCount = 0;
			for (int unit = 0; unit < Units.units.length; unit += 1) {
				if (reinforcements != null) {
					if ((Units.units[unit][0] == 1) && (Units.units[unit][25] == 1)) {
						dong = false;
					}
				} else if (Units.units[unit][0] == 1) {
					enemyCount += 1;
				}
			}
			// Side 1 is kept from winning while [0] is at most the count, plus killTally when [1]
			// is set; e.g. [0] 3 with two units left and killTally 1 blocks it.
			if (missionParams[1] > 0) {
				if (missionParams[0] <= enemyCount + killTally) {
					dong = false;
				}
			} else if (missionParams[0] <= enemyCount) {
				dong = false;
			}
			// Same exit rule as side 0, keyed on blockedLeft.
			if ((blockedLeft) && (exitOpen)) {
				dong = false;
			} else if ((blockedLeft) && (!exitOpen)) {
				dong = true;
			}
			if (!dong) {
				// Chapter 1 slot 6, past the turn limit: side 0 wins even though side 1 could not.
				if ((chapter == 1) && (selectedSlot == 6)
						&& (missionParams[4] > 0)
						&& (turnNumber > missionParams[4])) {
					canAdvance = true;
					showFailure = false;
					return true;
				}
			}
			if (dong) {
				canAdvance = false;
				showFailure = true;
			}
		}
		return dong;
	}

	/**
	 * Per-frame logic: overview and result screens consume input and return; otherwise either the
	 * automatic action, the computer side or the manual state machine runs, followed by unit and
	 * particle updates and the camera clamp.
	 */
	public static void updateGame() {
		if (showingMap) {
			if (GameMain.wasSoftKeyRight()) {
				showingMap = false;
			}
			return;
		}
		if (gameState == 8) {
			if ((GameMain.wasLeftSoftPressed()) || (GameMain.firePressed)) {
				GameMain.firePressed = false;
				GameStateRouter.state = 2;
			}
			return;
		}
		// The pause menu is offered everywhere except the banner and the end-turn prompt.
		if ((gameState != 5) && (gameState != 1) && (gameState != 8)
				&& ((GameMain.backPressed) || (GameMain.wasRightSoftPressed()))) {
			GameMain.backPressed = false;
			GameMain.menuScreen.openPauseMenu(GameView.gameState);
			GameView.gameState = 2;
		}
		// Automatic action in three phases; each waits until both pan targets are -1, then six
		// more frames, before it goes on.
		if (Units.autoPlaying) {
			switch (Units.autoPhase) {
			case 0:
				if ((GameMain.targetX == -1) && (GameMain.targetY == -1)) {
					Units.autoTimer += 1;
					if (Units.autoTimer > 5) {
						Units.autoTimer = 0;

						Units.autoPhase = 1;
						if (Units.autoUnit != -1) {
							GameMain.targetX = ((Units.units[Units.autoUnit][1] * TileMap.tileWidth)
									+ Units.units[Units.autoUnit][5] + (TileMap.tileWidth >> 1) - 88);
							GameMain.targetY = ((Units.units[Units.autoUnit][2] * TileMap.tileHeight)
									+ Units.units[Units.autoUnit][6] + (TileMap.tileHeight >> 1) - 110);
						}
					}
				}
				break;
			case 1:
				if ((GameMain.targetX == -1) && (GameMain.targetY == -1)) {
					Units.autoTimer += 1;
					if (Units.autoTimer > 5) {
						Units.autoTimer = 0;

						Units.autoPhase = 2;

						Units.runAutoAction();
					}
				}
				break;
			case 2:
				Units.autoTimer += 1;
				if (Units.autoTimer > 5) {
					Units.autoTimer = 0;

					Units.autoPlaying = false;
				}
				break;
			}
		} else {
			if (GameMain.num0Pressed) {
				GameMain.num0Pressed = false;
				Units.handleShortcut();

				return;
			}
			// the side not controlled by a player is moved by the computer
			if ((!isPrologue) && (gameState != 1)
					&& ((turnMode != 0) || (otherPlayer))
					&& ((turnMode != 1) || (isThisPlayer))) {
				// Computer side: keeps one unit until Units.updateUnit returns false, then takes
				// the next one, and the camera follows it.
				gameState = 0;
				if ((selectedUnit > -1) && (Units.units[selectedUnit][0] == 0)) {
					unitSelected = false;
					selectedUnit = -1;
				}
				if (!unitSelected) {
					selectedUnit = Units.nextUnit(turnMode == 0, selectedUnit);
				}
				if (selectedUnit != -1) {
					targetUnit = selectedUnit;
					unitSelected = true;
				}
				if (!Units.moving) {
					if (Units.updateUnit(selectedUnit, true)) {
						idleFrames = 0;
						GameMain.targetX = (Units.units[selectedUnit][1] * TileMap.tileWidth
								+ Units.units[selectedUnit][5] + (TileMap.tileWidth >> 1) - 88);
						GameMain.targetY = (Units.units[selectedUnit][2] * TileMap.tileHeight
								+ Units.units[selectedUnit][6] + (TileMap.tileHeight >> 1) - 110);
					} else {
						unitSelected = false;
						// After 31 idle frames side 0 switches on command points once and gets
						// another 31 frames; after that, or for side 1 at once, the turn ends.
						idleFrames += 1;
						if (idleFrames > 30) {
							if ((turnMode == 0) && (!Units.commandPointsMode)) {
								Units.commandPointsMode = true;
								idleFrames = 0;
							} else {
								idleFrames = 0;
								selectedUnit = -1;
								beginTurn(false);
							}
						}
					}
				} else if (selectedUnit != -1) {
					GameMain.targetX = (Units.units[selectedUnit][1] * TileMap.tileWidth
							+ Units.units[selectedUnit][5] + (TileMap.tileWidth >> 1) - 88);
					GameMain.targetY = (Units.units[selectedUnit][2] * TileMap.tileHeight
							+ Units.units[selectedUnit][6] + (TileMap.tileHeight >> 1) - 110);
				}
			} else {
				switch (gameState) {
				case 1:
					// With both mode flags set the banner dismisses itself; a manual side 1 opens
					// in placement mode.
					if (((isThisPlayer) && (otherPlayer))
							|| (GameMain.firePressed) || (GameMain.wasSoftKeyLeft())) {
						GameMain.firePressed = false;

						actionFlag = 1;
						gameState = 2;
						if ((turnMode == 1) && (!isThisPlayer)) {
							actionMode = 2;
						}
					} else if ((GameMain.wasRightSoftPressed()) && (actionFlag == 0)) {
						System.out.println("call back");
						GameMain.stateRouter.setState(2);
						GameView.gameState = 3;
					}
					break;
				case 2:
					// Camera moves only when no pan is pending. Holding left from rest walks the
					// index 6, 5 down to 0 (speeds -4 to -10); pressing the other way first snaps
					// past 7, and releasing steps it back to 7.
					if ((GameMain.targetX == -1) && (GameMain.targetY == -1)) {
						if (GameMain.leftPressed) {
							if (cursorXOff > 7) {
								cursorXOff = 6;
							} else {
								cursorXOff -= 1;
								if (cursorXOff < 0) {
									cursorXOff = 0;
								}
							}
						} else if (GameMain.rightPressed) {
							if (cursorXOff < 7) {
								cursorXOff = 8;
							} else {
								cursorXOff += 1;
								if (cursorXOff >= cursorOffsets.length) {
									cursorXOff = (cursorOffsets.length - 1);
								}
							}
						} else if (cursorXOff > 7) {
							cursorXOff -= 1;
						} else if (cursorXOff < 7) {
							cursorXOff += 1;
						}
						if (GameMain.upPressed) {
							if (cursorYOff > 7) {
								cursorYOff = 6;
							} else {
								cursorYOff -= 1;
								if (cursorYOff < 0) {
									cursorYOff = 0;
								}
							}
						} else if (GameMain.downPressed) {
							if (cursorYOff < 7) {
								cursorYOff = 8;
							} else {
								cursorYOff += 1;
								if (cursorYOff >= cursorOffsets.length) {
									cursorYOff = (cursorOffsets.length - 1);
								}
							}
						} else if (cursorYOff > 7) {
							cursorYOff -= 1;
						} else if (cursorYOff < 7) {
							cursorYOff += 1;
						}
						GameMain.cameraX += cursorOffsets[cursorXOff];
						GameMain.cameraY += cursorOffsets[cursorYOff];
					}

					// The screen centre is turned to a tile with tileScale as a 16.16 factor; a
					// factor of 2730 and cameraX 164 give (164 + 88) * 2730 >> 16 = 10.
					cursorTileX = ((GameMain.cameraX + 88) * TileMap.tileScale >> 16);
					cursorTileY = ((GameMain.cameraY + 110) * TileMap.tileScale >> 16);
					hoverUnit = Units.unitAt(
							cursorTileX, cursorTileY);

					if (actionMode == 1) {
						// Flamer aim accepts empty cells and enemy units that Units.canFlameAt
						// allows; other aims need an enemy unit or a cell Units.attackCell
						// accepts.
						if (attackMelee) {
							if (((hoverUnit == -1) || ((hoverUnit != -1)
									&& (hoverUnit != attacker) && (Units.units[attacker][0] != Units.units[hoverUnit][0])))
									&& (Units.canFlameAt(attacker, cursorTileX, cursorTileY))) {
								attackReady = true;
							}
						} else if ((hoverUnit != -1) && (hoverUnit != attacker)) {
							if (Units.units[attacker][0] != Units.units[hoverUnit][0]) {
								attackReady = Units.canAttack(attacker, hoverUnit,
										attackRanged);
							}
						} else if (Units.attackCell(attacker, cursorTileX, cursorTileY,
								attackRanged, false)) {
							attackReady = true;
						}
					} else if (actionMode == 2) {
						// Type 5 cells are the start points where placing a unit is allowed.
						if (tileMap[cursorTileY][cursorTileX] == 5) {
							attackReady = true;
						}
						// poundPressed and starPressed cycle through the start points here, wrapping
						// at both ends. Both are cleared so the unit cycling below does not also
						// react to them.
						if (GameMain.poundPressed) {
							GameMain.poundPressed = false;

							startIndex -= 1;
							if (startIndex < 0) {
								startIndex = (startCount - 1);
							}

							GameMain.targetX = (startPoints[startIndex][0] * TileMap.tileWidth
									+ (TileMap.tileWidth >> 1) - 88);
							GameMain.targetY = (startPoints[startIndex][1] * TileMap.tileHeight
									+ (TileMap.tileHeight >> 1) - 110);
						} else if (GameMain.starPressed) {
							GameMain.starPressed = false;

							startIndex += 1;
							if (startIndex >= startCount) {
								startIndex = 0;
							}
							GameMain.targetX = (startPoints[startIndex][0] * TileMap.tileWidth
									+ (TileMap.tileWidth >> 1) - 88);
							GameMain.targetY = (startPoints[startIndex][1] * TileMap.tileHeight
									+ (TileMap.tileHeight >> 1) - 110);
						}
					}
					if (GameMain.firePressed) {
						GameMain.firePressed = false;

						switch (actionMode) {
						case 1:
							// Flamer: fires only when Units.aimFlamer agrees; attacks on units
							// need the same checks as the hover test.
							if ((attackMelee) && (attackReady)) {
								if (Units.aimFlamer(attacker, attackFlag,
										cursorTileX, cursorTileY)) {
									Units.fireFlamer(attacker,
											cursorTileX, cursorTileY);
								}
								break;
							}
							if (hoverUnit != -1) {
								if ((hoverUnit != attacker)
										&& (Units.units[attacker][0] != Units.units[hoverUnit][0])
										&& (Units.canAttack(attacker,
												hoverUnit, attackRanged))) {
									lastResult = Units.attack(
											attacker, hoverUnit, attackRanged);
									if (lastResult == -2) {
										showMessage(0);
										break;
									}
									// A result equal to attacker leaves aim mode and keeps the
									// cursor.
									if (lastResult == attacker) {
										targetUnit = -1;

										actionMode = 0;

										gameState = 2;
									}
								}
								break;
							}
							// No unit under the cursor: the attack goes at the cell itself.
							Units.attackCell(attacker, cursorTileX, cursorTileY,
									attackRanged, true);
							break;
						case 2:
							// movesLeft is decremented only after a unit is placed on a start
							// point; at 0 the inserted placement turn ends, otherwise placement
							// stops.
							if ((tileMap[cursorTileY][cursorTileX] == 5)
									&& (Units.spawn(3, cursorTileX, cursorTileY, -1,
											new int[] { GameMain.randomInt(7) }))
									&& (--movesLeft <= 0)) {
								if (returnAfterMission) {
									beginTurn(false);
									return;
								}
								actionMode = 0;
							}
							break;
						default:
							if (hoverUnit != -1) {
								// Side 0 opens menus for units of kind 1, side 1 for any other
								// kind.
								if (turnMode == 0) {
									if (Units.units[hoverUnit][0] == 1) {
										targetUnit = hoverUnit;

										openSubMenu(1, targetUnit);
									}
								} else if (Units.units[hoverUnit][0] != 1) {
									targetUnit = hoverUnit;

									openSubMenu(6, targetUnit);
								}
							}
							break;
						}
					}
					if ((!Units.moving) && (GameMain.wasLeftSoftPressed())) {
						System.out.println("call this");

						// Left soft key cancels aiming back to the attacker's menu, opens group 5
						// during placement, otherwise the side's main group, 0 or 4.
						if (actionMode == 1) {
							gameState = 3;

							targetUnit = attacker;

							actionMode = 0;
							if (turnMode == 0) {
								openSubMenu(1, targetUnit);
							} else {
								openSubMenu(6, targetUnit);
							}
						} else if (actionMode == 2) {
							setMenuTarget(5);
						} else if (turnMode == 0) {
							setMenuTarget(0);
						} else {
							setMenuTarget(4);
						}
					}
					// poundPressed and starPressed jump the camera to the next or previous unit of the
					// side to move.
					if (GameMain.poundPressed) {
						GameMain.poundPressed = false;
						targetUnit = Units
								.nextUnit(turnMode == 0, -1);
						gameState = 2;
						actionMode = 0;
						GameMain.targetX = (Units.units[targetUnit][1] * TileMap.tileWidth
								+ Units.units[targetUnit][5] + (TileMap.tileWidth >> 1) - 88);
						GameMain.targetY = (Units.units[targetUnit][2] * TileMap.tileHeight
								+ Units.units[targetUnit][6] + (TileMap.tileHeight >> 1) - 110);
						targetUnit = -1;
					} else if (GameMain.starPressed) {
						GameMain.starPressed = false;
						targetUnit = Units
								.previousUnit(turnMode == 0, -1);
						gameState = 2;
						actionMode = 0;
						GameMain.targetX = (Units.units[targetUnit][1] * TileMap.tileWidth
								+ Units.units[targetUnit][5] + (TileMap.tileWidth >> 1) - 88);
						GameMain.targetY = (Units.units[targetUnit][2] * TileMap.tileHeight
								+ Units.units[targetUnit][6] + (TileMap.tileHeight >> 1) - 110);
						targetUnit = -1;
					}
					break;
				case 3:
					switch (actionMode) {
					case 0:
						// Keeps the camera and cursor tile on the unit while it acts.
						Units.updateUnit(targetUnit, false);
						if (targetUnit != -1) {
							GameMain.targetX = (Units.units[targetUnit][1] * TileMap.tileWidth
									+ Units.units[targetUnit][5] + (TileMap.tileWidth >> 1) - 88);
							GameMain.targetY = (Units.units[targetUnit][2] * TileMap.tileHeight
									+ Units.units[targetUnit][6] + (TileMap.tileHeight >> 1) - 110);
							cursorTileX = Units.units[targetUnit][1];
							cursorTileY = Units.units[targetUnit][2];
						}
						break;
					default:
						break;
					}
					if ((!Units.moving) && (GameMain.wasLeftSoftPressed())) {
						if (turnMode == 0) {
							openSubMenu(1, targetUnit);
						} else {
							openSubMenu(6, targetUnit);
						}
					}
					if (GameMain.poundPressed) {
						GameMain.poundPressed = false;
						targetUnit = Units.nextUnit(
								turnMode == 0, targetUnit);
						gameState = 2;
						actionMode = 0;
						GameMain.targetX = (Units.units[targetUnit][1] * TileMap.tileWidth
								+ Units.units[targetUnit][5] + (TileMap.tileWidth >> 1) - 88);
						GameMain.targetY = (Units.units[targetUnit][2] * TileMap.tileHeight
								+ Units.units[targetUnit][6] + (TileMap.tileHeight >> 1) - 110);
						targetUnit = -1;
					} else if (GameMain.starPressed) {
						GameMain.starPressed = false;
						targetUnit = Units
								.previousUnit(turnMode == 0, targetUnit);
						gameState = 2;
						actionMode = 0;
						GameMain.targetX = (Units.units[targetUnit][1] * TileMap.tileWidth
								+ Units.units[targetUnit][5] + (TileMap.tileWidth >> 1) - 88);
						GameMain.targetY = (Units.units[targetUnit][2] * TileMap.tileHeight
								+ Units.units[targetUnit][6] + (TileMap.tileHeight >> 1) - 110);
						targetUnit = -1;
					}
					break;
				case 4:
					// Input is taken only once the requested group is on screen; the cursor wraps
					// at both ends.
					if (menuTarget == menuGroup) {
						if (GameMain.downPressed) {
							GameMain.downPressed = false;

							menuCursor += 1;
							if (menuCursor >= menuOptions[menuGroup].length) {
								menuCursor = 0;
							}
						} else if (GameMain.upPressed) {
							GameMain.upPressed = false;

							menuCursor -= 1;
							if (menuCursor < 0) {
								menuCursor = (menuOptions[menuGroup].length - 1);
							}
						} else if ((GameMain.wasLeftSoftPressed()) || (GameMain.firePressed)) {
							GameMain.firePressed = false;

							// Option values double as icon frames and menuOptionLabels indices. Groups
							// 0, 4 and 5 come from setMenuTarget without a unit; the others come
							// from openSubMenu for targetUnit.
							switch (menuGroup) {
							case 0:
							case 4:
							case 5:
								switch (menuOptions[menuGroup][menuCursor]) {
								case 0:
								case 1:
									gameState = 5;
									break;
								case 2:
									gameState = 2;
									break;
								case 7:
									Units.commandPointsMode = true;
									gameState = 2;
									break;
								case 11:
									showingMap = true;
									mapPrepared = false;
									mapDrawn = false;
									break;
								default:
									break;
								}
								break;
							case 1:
							case 2:
							case 3:
							case 6:
							case 7:
								// Unit options: 2 closes, 3 and 4 follow the unit, 5, 6 and 12
								// start aiming (5 ranged), 8, 9, 10, 13 and 14 call their Units
								// actions.
								switch (menuOptions[menuGroup][menuCursor]) {
								case 2:
									targetUnit = -1;
									gameState = 2;
									break;
								case 3:
								case 4:
									actionMode = 0;
									gameState = 3;
									break;
								case 5:
									actionMode = 1;
									gameState = 2;
									attacker = targetUnit;
									attackRanged = true;
									attackMelee = false;
									attackFlag = false;
									break;
								case 6:
								case 12:
									actionMode = 1;
									gameState = 2;
									attacker = targetUnit;
									attackRanged = false;
									attackMelee = false;
									break;
								case 8:
									if (Units.guard(targetUnit)) {
										targetUnit = -1;
										gameState = 2;
									}
									break;
								case 9:
									// After a door toggle the unit's menu is requested again, so
									// it can switch group by the unit's state.
									if (Units.toggleDoor(targetUnit)) {
										openSubMenu(1, targetUnit);
									}
									break;
								case 10:
									if (targetUnit != -1) {
										Units.unjam(targetUnit);
										break;
									}
									Units.unjam(attacker);
									break;
								case 13:
									Units.reveal(targetUnit, true);
									targetUnit = -1;
									gameState = 2;
									break;
								case 14:
									if (Units.canFlame(targetUnit, false)) {
										actionMode = 1;
										gameState = 2;
										attacker = targetUnit;
										attackRanged = true;
										attackMelee = true;
										attackFlag = false;
									}
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
						}
					}
					break;
				case 5:
					// Right soft key cancels the prompt; with both mode flags set the turn ends
					// without input.
					if (GameMain.wasSoftKeyRight()) {
						gameState = 2;
					} else if ((((isThisPlayer) && (otherPlayer)))
							|| (GameMain.wasSoftKeyLeft()) || (GameMain.firePressed)) {
						GameMain.firePressed = false;

						beginTurn(false);
					}

					break;
				}
			}
		}
		Units.update();
		GameMain.particles.update();
		// Keeps the view inside the padded map: e.g. mapMaxX 47 with 24-pixel tiles limits cameraX
		// to 47 * 24 - 176 = 952.
		if (GameMain.cameraX < 0) {
			GameMain.cameraX = 0;
		} else if (GameMain.cameraX > mapMaxX * TileMap.tileWidth - 176) {
			GameMain.cameraX = (mapMaxX * TileMap.tileWidth - 176);
		}
		if (GameMain.cameraY < 0) {
			GameMain.cameraY = 0;
		} else if (GameMain.cameraY > mapMaxY * TileMap.tileHeight - 220) {
			GameMain.cameraY = (mapMaxY * TileMap.tileHeight - 220);
		}
		GameMain.updateCamera();
	}

	/**
	 * Chooses the result text, marks progress on a win, shows the result screen and saves slot 0.
	 */
	public static void endMission() {
		GameMain.drawCredits(null, true, 40, 196);

		// Prologue: a win marks the cell on activeGrid.
		if (isPrologue) {
			if (showAfterWin) {
				GameMain.currentLines = tutorialWonText;

				activeGrid[chapter][selectedSlot] = 2;
			} else {
				GameMain.currentLines = tutorialFailedText;
			}
		} else if (canAdvance) {
			if ((((otherPlayer) && (isThisPlayer)))) {
				GameMain.currentLines = marinesWonText;
			} else if ((otherPlayer) && (!isThisPlayer)) {
				GameMain.currentLines = genestealerDefeatText;
			} else {
				GameMain.currentLines = marineVictoryText;
				gridPlayer[chapter][selectedSlot] = 2;
				updateGridFlags(true);
			}
		} else if ((((otherPlayer) && (isThisPlayer)))) {
			GameMain.currentLines = genestealersWonText;
		} else if ((otherPlayer) && (!isThisPlayer)) {
			GameMain.currentLines = genestealerVictoryText;
			gridAlt[chapter][selectedSlot] = 2;
			updateGridFlags(false);
		} else {
			GameMain.currentLines = marineDefeatText;
		}
		GameStateRouter.state = 0;

		gameState = 8;
		GameMain.playMusic();
		GameMain.menuScreen.saveSlot(0);
	}

	/**
	 * Opens missions in steps: all of row 1 columns 1 to 3 done opens columns 4 to 6; those done
	 * too opens row 2's header and columns 1 to 3; those done, with none of row 2 columns 4 to 6
	 * done, opens the last three. Only 0 becomes 1 and 3 becomes 4, so done cells stay 2.
	 */
	private static void updateGridFlags(boolean player) {
		if (player) {
			if ((gridPlayer[1][1] == 2) && (gridPlayer[1][2] == 2)
					&& (gridPlayer[1][3] == 2)) {
				if ((gridPlayer[1][4] == 2) && (gridPlayer[1][5] == 2)
						&& (gridPlayer[1][6] == 2)) {
					if ((gridPlayer[2][1] == 2) && (gridPlayer[2][2] == 2)
							&& (gridPlayer[2][3] == 2)) {
						if ((gridPlayer[2][4] != 2) && (gridPlayer[2][5] != 2)
								&& (gridPlayer[2][6] != 2)) {
							if (gridPlayer[2][4] == 0) {
								gridPlayer[2][4] = 1;
							}
							if (gridPlayer[2][5] == 0) {
								gridPlayer[2][5] = 1;
							}
							if (gridPlayer[2][6] == 0) {
								gridPlayer[2][6] = 1;
							}
						}
					} else {
						if (gridPlayer[2][0] == 3) {
							gridPlayer[2][0] = 4;
						}
						if (gridPlayer[2][1] == 0) {
							gridPlayer[2][1] = 1;
						}
						if (gridPlayer[2][2] == 0) {
							gridPlayer[2][2] = 1;
						}
						if (gridPlayer[2][3] == 0) {
							gridPlayer[2][3] = 1;
						}
					}
				} else {
					if (gridPlayer[1][4] == 0) {
						gridPlayer[1][4] = 1;
					}
					if (gridPlayer[1][5] == 0) {
						gridPlayer[1][5] = 1;
					}
					if (gridPlayer[1][6] == 0) {
						gridPlayer[1][6] = 1;
					}
				}
			}
		} else if ((gridAlt[1][1] == 2) && (gridAlt[1][2] == 2)
				&& (gridAlt[1][3] == 2)) {
			if ((gridAlt[1][4] == 2) && (gridAlt[1][5] == 2)
					&& (gridAlt[1][6] == 2)) {
				if ((gridAlt[2][1] == 2) && (gridAlt[2][2] == 2)
						&& (gridAlt[2][3] == 2)) {
					if ((gridAlt[2][4] != 2) && (gridAlt[2][5] != 2)
							&& (gridAlt[2][6] != 2)) {
						if (gridAlt[2][4] == 0) {
							gridAlt[2][4] = 1;
						}
						if (gridAlt[2][5] == 0) {
							gridAlt[2][5] = 1;
						}
						if (gridAlt[2][6] == 0) {
							gridAlt[2][6] = 1;
						}
					}
				} else {
					if (gridAlt[2][0] == 3) {
						gridAlt[2][0] = 4;
					}
					if (gridAlt[2][1] == 0) {
						gridAlt[2][1] = 1;
					}
					if (gridAlt[2][2] == 0) {
						gridAlt[2][2] = 1;
					}
					if (gridAlt[2][3] == 0) {
						gridAlt[2][3] = 1;
					}
				}
			} else {
				if (gridAlt[1][4] == 0) {
					gridAlt[1][4] = 1;
				}
				if (gridAlt[1][5] == 0) {
					gridAlt[1][5] = 1;
				}
				if (gridAlt[1][6] == 0) {
					gridAlt[1][6] = 1;
				}
			}
		}
	}

	/**
	 * Overview map, drawn once, or one of the full-screen states: result (8), end-turn prompt (5),
	 * turn banner (1) or the tactical view.
	 */
	public static void renderGame(Graphics g) {
		if ((showingMap) && (mapPrepared)) {
			if (!mapDrawn) {
				// mapMaxX carries +5 padding, so subtracting 4 gives the last column plus one;
				// columns 3 to 42 give 47 - 4 - 3 = 40.
				mapWidthTiles = (mapMaxX - 4 - mapMinX);
				mapHeightTiles = (mapMaxY - 4 - mapMinY);

				mapCol = 0;
				mapRow = 0;
				mapScale = 5;
				// Shrinks the cell size until the map fits 168 by 212; 40 by 30 cells give scale 4
				// (160 by 120), centred at (8, 50).
				while ((mapWidthTiles * mapScale > 168)
						|| (mapHeightTiles * mapScale > 212)) {
					mapScale -= 1;
					if (mapScale < 1) {
						mapScale = 1;
						break;
					}
				}
				int ox = 176 - mapWidthTiles * mapScale >> 1;
				int oy = 220 - mapHeightTiles * mapScale >> 1;

				g.setClip(ox - 1, oy - 1, mapWidthTiles * mapScale + 3,
						mapHeightTiles * mapScale + 3);
				for (int row = mapMinY; row < mapMaxY - 4; row++) {
					for (int col = mapMinX; col < mapMaxX - 4; col++) {
						switch (tileMap[row][col]) {
						case 0:
							g.setColor(25, 25, 25);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
							g.setColor(100, 100, 100);
							break;
						case 5:
							g.setColor(150, 25, 150);
							break;
						case 6:
						case 8:
							g.setColor(150, 150, 150);
							break;
						case 7:
							g.setColor(200, 200, 200);
							break;
						case 10:
							g.setColor(255, 255, 0);
							break;
						default:
							g.setColor(0, 0, 150);
						}
						g.fillRect(ox + mapCol * mapScale, oy + mapRow * mapScale,
								mapScale, mapScale);

						// Cells with a unit are redrawn dark with a coloured inner square by unit
						// kind: 1 red, 2 blue, 3 green, other kinds white.
						if (tileMap[row][col] != 0) {
							mapUnitIdx = Units.unitAt(col, row);
							if (mapUnitIdx != -1) {
								g.setColor(25, 25, 25);
								g.fillRect(ox + mapCol * mapScale, oy + mapRow * mapScale,
										mapScale, mapScale);
								if (Units.units[mapUnitIdx][0] == 1) {
									g.setColor(255, 0, 0);
								} else if (Units.units[mapUnitIdx][0] == 2) {
									g.setColor(0, 0, 255);
								} else if (Units.units[mapUnitIdx][0] == 3) {
									g.setColor(0, 255, 0);
								} else {
									g.setColor(255, 255, 255);
								}
								g.fillRect(ox + (mapCol * mapScale + 1),
										oy + (mapRow * mapScale + 1), mapScale - 2, mapScale - 2);
							}
						}
						mapCol += 1;
					}
					mapCol = 0;
					mapRow += 1;
				}
				// Without the centre offset this is the tile at the top-left of the view, framed
				// by a fixed 16 by 20 rectangle.
				cursorTileX = (GameMain.cameraX * TileMap.tileScale >> 16);
				cursorTileY = (GameMain.cameraY * TileMap.tileScale >> 16);
				g.setColor(255, 255, 255);
				g.drawRect(ox + (cursorTileX - mapMinX) * mapScale, oy
						+ (cursorTileY - mapMinY) * mapScale, 16, 20);
				g.setColor(75, 75, 150);
				g.drawRect(ox, oy, mapWidthTiles * mapScale, mapHeightTiles * mapScale);
				g.setColor(0);
				g.drawRect(ox - 1, oy - 1, mapWidthTiles * mapScale + 2,
						mapHeightTiles * mapScale + 2);

				g.setClip(0, 0, 176, 220);
				GameMain.drawSoftKeys(g, -1, 1);
				mapDrawn = true;
			}
		} else {
			// Any non-overview frame arms the overview for the next frame.
			mapPrepared = true;
			if (gameState == 8) {
				g.setClip(0, 0, 176, 220);
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);
				// Result screen border: side 0's without otherPlayer, side 1's with only
				// otherPlayer, and the current side's with both flags.
				if (!otherPlayer) {
					drawTsmBorder(g);
				} else if (!isThisPlayer) {
					drawGsBorder(g);
				} else {
					if (turnMode == 0) {
						drawTsmBorder(g);
					} else {
						drawGsBorder(g);
					}
				}
				GameMain.drawCreditLines(g, false);
				GameMain.drawSoftKeys(g, 2, -1);
			} else if (gameState == 5) {
				g.setClip(0, 0, 176, 220);
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);
				if (turnMode == 0) {
					drawTsmBorder(g);
				} else {
					drawGsBorder(g);
				}
				g.setColor(16777215);
				g.drawString(endTurnQuestion, 88, 110, 17);

				GameMain.drawSoftKeys(g, 3, 4);
			} else if (gameState == 1) {
				// The banner is skipped with both mode flags set, as updateGame dismisses it at
				// once.
				if ((isThisPlayer == false) || (otherPlayer == false)) {
					g.setClip(0, 0, 176, 220);
					g.setColor(0);
					g.fillRect(0, 0, 176, 220);
					GameMain.drawCreditLines(g, false);
					g.setColor(14540287);
					// Anchor 40 is right and bottom, 36 left and bottom, so the two counters sit
					// on either side of the centre; alone, the rescue line is centred with anchor
					// 33.
					if (missionParams[2] > 0) {
						g.drawString(new StringBuffer().append(killsLabel)
								.append(killCount).append("/")
								.append(missionParams[2]).toString(), GameMain.screenWidth >> 1,
								GameMain.screenHeight - 20, 40);
						if (missionParams[1] > 0) {
							g.drawString(new StringBuffer().append(" ")
									.append(rescuedLabel).append(killTally)
									.append("/").append(missionParams[1]).toString(),
									GameMain.screenWidth >> 1, GameMain.screenHeight - 20, 36);
						}

					} else if (missionParams[1] > 0) {
						g.drawString(new StringBuffer().append(rescuedLabel)
								.append(killTally).append("/")
								.append(missionParams[1]).toString(), 88,
								GameMain.screenHeight - 20, 33);
					}

					g.setColor(255, 255, 255);
					// The inserted placement turn shows placementTitle instead of the turn number.
					if ((turnMode == 0) || (!returnAfterMission)) {
						if (missionParams[4] > 0) {
							g.drawString(new StringBuffer().append(turnLabel)
									.append(" ").append(turnNumber).append("/")
									.append(missionParams[4]).toString(), 88, 26, 17);
						} else {
							g.drawString(new StringBuffer().append(turnLabel)
									.append(" ").append(turnNumber).toString(), 88, 26, 17);
						}
					} else {
						g.drawString(placementTitle, 88, 26, 17);
					}

					if (turnMode == 0) {
						drawTsmBorder(g);
					} else {
						drawGsBorder(g);
					}
					if (actionFlag == 0) {
						GameMain.drawSoftKeys(g, 9, 1);
					} else {
						GameMain.drawSoftKeys(g, 9, -1);
					}
				}
			} else {
				g.setClip(0, 0, 176, 220);
				TileMap.draw(g, GameMain.cameraX, GameMain.cameraY);
				// markers blink: shown on frames 11..20 of every 21
				if (++markerBlinkTimer > 10) {

					g.setClip(0, 0, 176, 220);
					if (reinforcements != null) {
						for (int n = 0; n < reinforcements.length; n += 1) {
							if (reinforcements[n][0] != -1) {
								screenX = (reinforcements[n][0] * TileMap.tileWidth - GameMain.cameraX);
								screenY = (reinforcements[n][1] * TileMap.tileHeight - GameMain.cameraY);
								if ((screenX <= 176 + TileMap.marginX)
										&& (screenY <= 220 + TileMap.marginY)
										&& (screenX >= -TileMap.tileWidth)
										&& (screenY >= -TileMap.tileHeight)) {
									GameMain.tacmapIcons.setFrame(2);
									GameMain.tacmapIcons.draw(g, screenX + 12, screenY + 12);
								}
							}
						}
					}
					for (int n = 0; n < spawnPoints.length; n += 1) {
						if (spawnPoints[n][0] != -1) {
							screenX = (spawnPoints[n][0] * TileMap.tileWidth - GameMain.cameraX);
							screenY = (spawnPoints[n][1] * TileMap.tileHeight - GameMain.cameraY);
							if ((screenX <= 176 + TileMap.marginX)
									&& (screenY <= 220 + TileMap.marginY)
									&& (screenX >= -TileMap.tileWidth)
									&& (screenY >= -TileMap.tileHeight)) {
								GameMain.tacmapIcons.setFrame(3);
								GameMain.tacmapIcons.draw(g, screenX + 12, screenY + 12);
							}
						}
					}
					for (int n = 0; n < friendlyCount; n += 1) {
						screenX = (friendlyPos[n][0] * TileMap.tileWidth - GameMain.cameraX);
						screenY = (friendlyPos[n][1] * TileMap.tileHeight - GameMain.cameraY);
						if ((screenX <= 176 + TileMap.marginX)
								&& (screenY <= 220 + TileMap.marginY)
								&& (screenX >= -TileMap.tileWidth)
								&& (screenY >= -TileMap.tileHeight)) {
							GameMain.tacmapIcons.setFrame(4);
							GameMain.tacmapIcons.draw(g, screenX + 12, screenY + 12);
						}
					}
					if (markerBlinkTimer > 20) {
						markerBlinkTimer = 0;
					}
				}
				for (int n = 0; n < Units.flames.length; n += 1) {
					// A flame whose first value is 0 is an empty slot.
					if (Units.flames[n][0] != 0) {
						screenX = (Units.flames[n][0] * TileMap.tileWidth - GameMain.cameraX);
						screenY = (Units.flames[n][1] * TileMap.tileHeight - GameMain.cameraY);
						if ((screenX <= 176 + TileMap.marginX)
								&& (screenY <= 220 + TileMap.marginY)
								&& (screenX >= -TileMap.tileWidth)
								&& (screenY >= -TileMap.tileHeight)) {
							g.setClip(0, 0, 176, 220);
							GameMain.tacmapFlames.draw(g, screenX, screenY);
						}
					}
				}
				GameMain.tacmapFlames.nextFrame();

				g.setClip(0, 0, 176, 220);
				GameMain.particles.draw(g);

				g.setClip(0, 0, 176, 220);
				Units.draw(g);

				if (turnMode == 0) {
					drawTsmBorder(g);
				} else {
					drawGsBorder(g);
				}
				switch (gameState) {
				case 2:
					if (!Units.autoPlaying) {
						// Crosshair sequence 2 on a valid target, 1 for the side's pending shot
						// hint, else 0; the hints are then cleared for the next frame.
						if (attackReady) {
							GameMain.crosshairSprite.setSequence(2);
						} else if ((didShoot) && (turnMode == 0)) {
							GameMain.crosshairSprite.setSequence(1);
						} else if ((didSpecial) && (turnMode == 1)) {
							GameMain.crosshairSprite.setSequence(1);
						} else {
							GameMain.crosshairSprite.setSequence(0);
						}
						didShoot = false;
						didSpecial = false;
						attackReady = false;

						GameMain.crosshairSprite.draw(g, 88, 110);
						GameMain.crosshairSprite.nextFrame();
					}
					break;
				case 4:
					GameMain.drawLines(g, menuOptionLabels[menuOptions[menuGroup][menuCursor]],
							MenuScreen.font, 88, 156, 17, 16777215, 0);

					break;
				}
				// Placement mode keeps asking for message 4 whenever no message is showing.
				if ((actionMode == 2) && (pendingMsgIndex == -1)) {

					showMessage(4);
				}


				int step = 16;

				// slide the action menu in and out
				if ((gameState == 4) && (menuGroup == menuTarget)) {
					// Slides up 16 pixels per frame until its top is at 220 minus options times
					// icon height; with 4 options of 20 pixels that is 140, reached in 5 frames.
					if (menuY > 220 - menuOptions[menuGroup].length * GameMain.iconsOn.getFrameHeight()) {
						menuY -= step;
					}
				} else if (menuY < 220) {
					menuY += step;
				} else {
					menuGroup = menuTarget;

					menuCursor = 0;
				}




				for (int m = 0; m < menuOptions[menuGroup].length; m++) {
					if (m == menuCursor) {
						GameMain.iconsOn.setFrame(menuOptions[menuGroup][m]);
						GameMain.iconsOn.draw(g, menuX, menuY + m * GameMain.iconsOn.getFrameHeight());
					} else {
						GameMain.iconsOff.setFrame(menuOptions[menuGroup][m]);
						GameMain.iconsOff.draw(g, menuX, menuY + m * GameMain.iconsOff.getFrameHeight());
					}
				}

				// Shown while a manual side is moving.
				if ((((turnMode == 0) && (!otherPlayer)))
						|| ((turnMode == 1) && (!isThisPlayer))) {
					GameMain.capIcons.draw(g, menuX, menuY - GameMain.capIcons.getFrameHeight());
					GameMain.capIcons.nextFrame();
				}

				drawSelectedUnit(g);

				drawMessage(g);
			}
		}
	}

	/**
	 * Turns cell types into tile indices, finds the bounding box, applies per-mission overrides
	 * and then adds wall edges and corners around open cells.
	 */
	public static void buildTiles(int[][] map) {
		mapMaxX = 0;
		mapMaxY = 0;
		mapMinX = 64;
		mapMinY = 64;

		runLength = 0;
		runMax = 10;

		tileBase = 13;
		tileMaxBase = 16;
		tileCur = tileBase;
		for (int row = 0; row < map.length; row++) {
			for (int col = 0; col < map[0].length; col++) {
				switch (map[row][col]) {
				case 0:
					TileMap.tiles[col][row] = 0;
					break;
				case 1:
					// every few floor tiles use one of the decorated variants
					runLength += 1;
					// Plain floor for 10 cells, then a decorated variant on the 11th; variants
					// rotate 13 to 16 and the run carries across rows.
					if (runLength > runMax) {
						TileMap.tiles[col][row] = tileCur;
						tileCur += 1;
						if (tileCur > tileMaxBase) {
							tileCur = tileBase;
						}
						runLength = 0;
					} else {
						TileMap.tiles[col][row] = 1;
					}
					break;
				case 2:
				case 3:
				case 4:
					TileMap.tiles[col][row] = 2;
					break;
				case 5:
					TileMap.tiles[col][row] = 3;
					break;
				case 6:
				case 8:
					// Types 6, 7 and 8 pick their tile by whether the cell to the left is wall.
					if (map[row][col - 1] == 0) {
						TileMap.tiles[col][row] = 6;
					} else {
						TileMap.tiles[col][row] = 8;
					}
					break;
				case 7:
					if (map[row][col - 1] == 0) {
						TileMap.tiles[col][row] = 5;
					} else {
						TileMap.tiles[col][row] = 7;
					}
					break;
				case 10:
					TileMap.tiles[col][row] = 4;
				}
				if (map[row][col] > 0) {
					if (col > mapMaxX) {
						mapMaxX = col;
					}
					if (col < mapMinX) {
						mapMinX = col;
					}
					if (row > mapMaxY) {
						mapMaxY = row;
					}
					if (row < mapMinY) {
						mapMinY = row;
					}
				}
			}
		}
		// Pads the right and bottom bounds by 5 cells for the camera clamp and overview size.
		mapMaxX += 5;
		mapMaxY += 5;

		friendlyCount = 0;
		exitOpen = false;
		blockedLeft = false;
		exitSouth = false;
		// Per-mission overrides; the cell changes to type 11 use [row][col] while the tiles use
		// [col][row].
		switch (chapter) {
		case 1:
			switch (selectedSlot) {
			case 1:
				TileMap.tiles[13][30] = 12;
				TileMap.tiles[14][30] = 12;
				TileMap.tiles[15][30] = 12;
				break;
			case 4:
				TileMap.tiles[17][15] = 11;
				TileMap.tiles[17][26] = 11;
				break;
			case 6:
				TileMap.tiles[29][38] = 10;

				map[38][29] = 11;
				exitOpen = true;
				blockedLeft = true;
				doorX = 29;
				doorY = 38;
				break;
			}
			break;
		case 2:
			switch (selectedSlot) {
			case 1:
				TileMap.tiles[35][21] = 12;

				map[21][35] = 11;
				friendlyPos[friendlyCount][0] = 34;
				friendlyPos[friendlyCount][1] = 21;
				friendlyCount += 1;
				break;
			case 5:
				TileMap.tiles[27][9] = 12;

				map[9][27] = 11;
				exitOpen = true;
				exitSouth = true;
				doorX = 27;
				doorY = 9;
				break;
			}
			break;
		}
		// wall edges next to open cells
		for (int rowIdx = 1; rowIdx < map.length - 1; rowIdx++) {
			for (int colIdx = 1; colIdx < map[0].length - 1; colIdx++) {
				if (map[rowIdx][colIdx] == 0) {
					if ((map[rowIdx][(colIdx - 1)] == 0)
							&& (map[rowIdx][(colIdx + 1)] != 0)) {
						if (map[(rowIdx - 1)][colIdx] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 18;
						} else if (map[(rowIdx + 1)][colIdx] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 20;
						} else {
							TileMap.tiles[colIdx][rowIdx] = 24;
						}
					} else if ((map[rowIdx][(colIdx + 1)] == 0)
							&& (map[rowIdx][(colIdx - 1)] != 0)) {
						if (map[(rowIdx - 1)][colIdx] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 17;
						} else if (map[(rowIdx + 1)][colIdx] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 19;
						} else {
							TileMap.tiles[colIdx][rowIdx] = 23;
						}
					} else if ((map[(rowIdx - 1)][colIdx] == 0)
							&& (map[(rowIdx + 1)][colIdx] != 0)) {
						if (map[rowIdx][(colIdx - 1)] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 19;
						} else if (map[rowIdx][(colIdx + 1)] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 20;
						} else {
							TileMap.tiles[colIdx][rowIdx] = 21;
						}
					} else if ((map[(rowIdx + 1)][colIdx] == 0)
							&& (map[(rowIdx - 1)][colIdx] != 0)) {
						if (map[rowIdx][(colIdx - 1)] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 17;
						} else if (map[rowIdx][(colIdx + 1)] != 0) {
							TileMap.tiles[colIdx][rowIdx] = 18;
						} else {
							TileMap.tiles[colIdx][rowIdx] = 22;
						}
					}
				}
			}
		}
		// outer wall corners touching an open cell only diagonally
		for (int rowIdx = 1; rowIdx < map.length - 1; rowIdx++) {
			for (int colIdx = 1; colIdx < map[0].length - 1; colIdx++) {
				if (map[rowIdx][colIdx] == 0) {
					if ((map[rowIdx][(colIdx + 1)] == 0)
							&& (map[(rowIdx + 1)][colIdx] == 0)
							&& (map[(rowIdx + 1)][(colIdx + 1)] != 0)) {
						TileMap.tiles[colIdx][rowIdx] = 25;
					} else if ((map[rowIdx][(colIdx - 1)] == 0)
							&& (map[(rowIdx + 1)][colIdx] == 0)
							&& (map[(rowIdx + 1)][(colIdx - 1)] != 0)) {
						TileMap.tiles[colIdx][rowIdx] = 26;
					} else if ((map[rowIdx][(colIdx + 1)] == 0)
							&& (map[(rowIdx - 1)][colIdx] == 0)
							&& (map[(rowIdx - 1)][(colIdx + 1)] != 0)) {
						TileMap.tiles[colIdx][rowIdx] = 27;
					} else if ((map[rowIdx][(colIdx - 1)] == 0)
							&& (map[(rowIdx - 1)][colIdx] == 0)
							&& (map[(rowIdx - 1)][(colIdx - 1)] != 0)) {
						TileMap.tiles[colIdx][rowIdx] = 28;
					}
				}
			}
		}
	}

	/**
	 * Reads sections that each start with a byte and a short length: the 64 by 64 cell grid,
	 * reinforcements, patrol units, one special unit, three unused pairs, mission parameters and
	 * triggers. Any exception ends reading quietly, and buildTiles still runs.
	 */
	public static void buildTilesFrom(String mapName, int[][] outMap) {
		try {
			stream = SpaceHulkMidlet.instance.getClass()
					.getResourceAsStream(new StringBuffer().append("/MISSIONS_TLV/")
							.append(mapName).toString());
			dStream = new DataInputStream(stream);

			// The && stops at the first mismatch, so one to four bytes are read; only a 1, 3, 3, 7
			// start skips a fifth.
			if ((dStream.readByte() == 1) && (dStream.readByte() == 3)
					&& (dStream.readByte() == 3) && (dStream.readByte() == 7)) {
				dStream.readByte();
			}
			dStream.readByte();
			dStream.readShort();

			if (outMap != null) {
				startCount = 0;
				spawnCount = 0;
				for (int n = 0; n < spawnPoints.length; n++) {
					spawnPoints[n][0] = -1;
					spawnPoints[n][1] = -1;
				}
				pathNodeCount = 0;
				// Cells arrive row by row; types 2, 3 and 4 become path nodes, 5 start points and
				// 10 spawn points.
				for (int row = 0; row < 64; row++) {
					for (int col = 0; col < 64; col++) {
						try {
							cellValue = dStream.readByte();
							outMap[row][col] = cellValue;
							switch (cellValue) {
							case 2:
								pathNodes[pathNodeCount][0] = 0;
								pathNodes[pathNodeCount][1] = col;
								pathNodes[pathNodeCount][2] = row;
								pathNodeCount += 1;
								break;
							case 3:
								pathNodes[pathNodeCount][0] = 1;
								pathNodes[pathNodeCount][1] = col;
								pathNodes[pathNodeCount][2] = row;
								pathNodeCount += 1;
								break;
							case 4:
								pathNodes[pathNodeCount][0] = 2;
								pathNodes[pathNodeCount][1] = col;
								pathNodes[pathNodeCount][2] = row;
								pathNodeCount += 1;
								break;
							case 5:
								startPoints[startCount][0] = col;
								startPoints[startCount][1] = row;
								startCount += 1;
								break;
							case 10:
								spawnPoints[spawnCount][0] = col;
								spawnPoints[spawnCount][1] = row;
								spawnCount += 1;
								break;
							}
						} catch (Exception ex) {
						}
					}
				}
				spawnPathNodes();
			}
			dStream.readByte();
			reinforcementBytes = dStream.readShort();

			if (reinforcementBytes == 0) {
				reinforcements = null;
			} else {
				// Length counts bytes, so e.g. 6 bytes give 3 pairs.
				reinforcements = new int[reinforcementBytes >> 1][2];
				reinforcementIndex = 0;
				for (int n = 0; n < reinforcementBytes; n += 2) {
					reinforcements[reinforcementIndex][0] = dStream.readByte();
					reinforcements[reinforcementIndex][1] = dStream.readByte();
					reinforcementIndex += 1;
				}
			}
			dStream.readByte();
			patrolBytes = dStream.readShort();
			for (int n = 0; n < patrolBytes; n += 2) {
				tmpX = dStream.readByte();
				tmpByteY = dStream.readByte();

				// Patrol units are kind 3 with a random variant, 1 to 6 in a prologue, 0 to 6
				// otherwise.
				if (isPrologue) {
					Units.spawn(3, tmpX, tmpByteY, -2, new int[] { GameMain
									.randomInt(6) + 1 });
				} else {
					Units.spawn(3, tmpX, tmpByteY, -2, new int[] { GameMain
							.randomInt(7) });
				}
			}
			dStream.readByte();
			dStream.readShort();
			tmpX = dStream.readByte();
			tmpByteY = dStream.readByte();
			// A column of -1 means no unit in this section.
			if (tmpX != -1) {
				Units.spawn(4, tmpX, tmpByteY, 2, null);
			}
			dStream.readByte();
			dStream.readShort();
			tmpX = dStream.readByte();
			tmpByteY = dStream.readByte();

			dStream.readByte();
			dStream.readShort();
			tmpX = dStream.readByte();
			tmpByteY = dStream.readByte();

			dStream.readByte();
			dStream.readShort();
			tmpX = dStream.readByte();
			tmpByteY = dStream.readByte();

			dStream.readByte();
			paramCount = dStream.readShort();
			// At most 20 fit in missionParams.
			for (int n = 0; n < paramCount; n++) {
				missionParams[n] = dStream.readByte();
			}
			dStream.readByte();
			paramCount = dStream.readShort();

			int triggerIdx = 0;
			for (int n = 0; n < paramCount; n += 3) {
				triggers[triggerIdx][0] = dStream.readByte();
				triggers[triggerIdx][1] = dStream.readByte();
				triggers[triggerIdx][2] = dStream.readByte();
				triggerIdx += 1;
			}
			// Runs after all spawns from the file.
			for (int n = 0; n < 30; n++)
				Units.initUnit(n);
		} catch (Exception ex) {
		}
		try {
			dStream.close();
		} catch (Exception ex) {
		}
		buildTiles(tileMap);
	}

	/**
	 * The same sprite is drawn at the left edge and mirrored at x 175.
	 */
	public static void drawTsmBorder(Graphics g) {
		GameMain.tsmBorder.setMirrored(false);
		GameMain.tsmBorder.draw(g, 0, 0);
		GameMain.tsmBorder.setMirrored(true);
		GameMain.tsmBorder.draw(g, 175, 0);
	}

	public static void drawGsBorder(Graphics g) {
		GameMain.gsBorder.setMirrored(false);
		GameMain.gsBorder.draw(g, 0, 0);
		GameMain.gsBorder.setMirrored(true);
		GameMain.gsBorder.draw(g, 175, 0);
		GameMain.gsBorder.draw(g, 175, 0);
	}

	public static void drawSelectedUnit(Graphics g) {
		try {
			// The computer side keeps targetUnit equal to selectedUnit, so targetUnit serves both
			// cases; errors while drawing are ignored.
			if (((gameState == 0) && (selectedUnit > -1) && (unitSelected))
					|| ((gameState != 0) && (targetUnit > -1))) {
				unitIconId = Units.units[targetUnit][8];

				GameMain.apcpSprite.setFrame(0);
				GameMain.apcpSprite.draw(g, 168, 212);
				GameMain.scoreFont.setFrame(unitIconId);
				GameMain.scoreFont.draw(g, 156, 195);

				if ((Units.commandPointsMode) && (turnMode == 0)) {
					GameMain.apcpSprite.setFrame(1);

					GameMain.apcpSprite.draw(g, 168, 188);
					GameMain.scoreFont.setFrame(Units.commandPoints);

					GameMain.scoreFont.draw(g, 156, 171);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Layout: five ints, two flag bytes, 20 parameter ints (ending at offset 102), a reinforcement
	 * flag plus a count byte and two ints per pair, all unit fields as ints, type 6 cells, broken
	 * doors and the flame triples. Ints are little-endian.
	 */
	public static void saveGame() {
		try {
			bufferPos = 0;
			writeInt(turnMode, bufferPos);
			bufferPos += 4;
			writeInt(turnNumber, bufferPos);
			bufferPos += 4;
			writeInt(killCount, bufferPos);
			bufferPos += 4;
			writeInt(killTally, bufferPos);
			bufferPos += 4;
			writeInt(rescueCount, bufferPos);
			bufferPos += 4;
			if (exitOpen) {
				saveBuffer[bufferPos] = 1;
			} else {
				saveBuffer[bufferPos] = 0;
			}
			bufferPos += 1;
			if (exitSouth) {
				saveBuffer[bufferPos] = 1;
			} else {
				saveBuffer[bufferPos] = 0;
			}
			bufferPos += 1;
			for (int row = 0; row < missionParams.length; row++) {
				writeInt(missionParams[row], bufferPos);
				bufferPos += 4;
			}
			if (reinforcements == null) {
				saveBuffer[bufferPos] = 0;
			} else {
				saveBuffer[bufferPos] = 1;

				bufferPos += 1;
				saveBuffer[bufferPos] = ((byte) reinforcements.length);
			}
			bufferPos += 1;
			if (reinforcements != null) {
				for (int row = 0; row < reinforcements.length; row++) {
					for (int col = 0; col < reinforcements[0].length; col++) {
						writeInt(reinforcements[row][col], bufferPos);

						bufferPos += 4;
					}
				}
			}
			for (int row = 0; row < Units.units.length; row++) {
				for (int col = 0; col < Units.units[0].length; col++) {
					writeInt(Units.units[row][col], bufferPos);

					bufferPos += 4;
				}
			}
			// coordinates of every type 6 cell, closed by -1, -1
			for (int row = 0; row < tileMap.length; row++) {
				for (int col = 0; col < tileMap[0].length; col++) {
					if (tileMap[row][col] != 6) {
						continue;
					}
					saveBuffer[bufferPos] = ((byte) col);
					bufferPos += 1;
					saveBuffer[bufferPos] = ((byte) row);
					bufferPos += 1;
				}
			}
			saveBuffer[bufferPos] = -1;
			bufferPos += 1;

			saveBuffer[bufferPos] = -1;
			bufferPos += 1;

			// Broken doors end with -1, -1 as well; the flames need no end marker since their
			// count is fixed.
			for (int row = 0; row < Units.brokenDoorCount; row++) {
				saveBuffer[bufferPos] = ((byte) Units.brokenDoors[row][0]);
				bufferPos += 1;
				saveBuffer[bufferPos] = ((byte) Units.brokenDoors[row][1]);
				bufferPos += 1;
			}

			saveBuffer[bufferPos] = -1;
			bufferPos += 1;

			saveBuffer[bufferPos] = -1;
			bufferPos += 1;

			for (int row = 0; row < Units.flames.length; row++) {
				saveBuffer[bufferPos] = ((byte) Units.flames[row][0]);
				bufferPos += 1;
				saveBuffer[bufferPos] = ((byte) Units.flames[row][1]);
				bufferPos += 1;
				saveBuffer[bufferPos] = ((byte) Units.flames[row][2]);
				bufferPos += 1;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads record 1 in saveGame's order; a missing store makes openRecordStore throw, and the
	 * method returns without change.
	 */
	public static void loadGame() {
		try {
			recordStore = RecordStore.openRecordStore("SpaceHulkRMS_GameSave", false);

			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return;
			}
			recordStore.getRecord(1, saveBuffer, 0);
			recordStore.closeRecordStore();

			bufferPos = 0;
			turnMode = readInt(bufferPos);
			bufferPos += 4;
			turnNumber = readInt(bufferPos);
			bufferPos += 4;
			killCount = readInt(bufferPos);
			bufferPos += 4;
			killTally = readInt(bufferPos);
			bufferPos += 4;
			rescueCount = readInt(bufferPos);
			bufferPos += 4;
			exitOpen = (saveBuffer[bufferPos] == 1);
			bufferPos += 1;
			exitSouth = (saveBuffer[bufferPos] == 1);
			bufferPos += 1;
			for (int row = 0; row < missionParams.length; row++) {
				missionParams[row] = readInt(bufferPos);
				bufferPos += 4;
			}
			// The count byte is present only when the flag byte is 1.
			if (saveBuffer[bufferPos] == 1) {
				bufferPos += 1;
				byte count = saveBuffer[bufferPos];
				bufferPos += 1;
				reinforcements = new int[count][2];
				for (int row = 0; row < count; row++) {
					for (int col = 0; col < 2; col++) {
						reinforcements[row][col] = readInt(bufferPos);
						bufferPos += 4;
					}
				}
			} else {
				bufferPos += 1;
			}
			for (int row = 0; row < Units.units.length; row++) {
				for (int col = 0; col < Units.units[0].length; col++) {
					Units.units[row][col] = readInt(bufferPos);
					bufferPos += 4;
				}
			}
			recX = saveBuffer[bufferPos];
			bufferPos += 1;
			recY = saveBuffer[bufferPos];
			bufferPos += 1;
			// Type 6 cells are restored with tile 6 or 8, using the same left-neighbour rule as
			// buildTiles.
			while (recX != -1) {
				tileMap[recY][recX] = 6;
				if (tileMap[recY][(recX - 1)] == 0) {
					TileMap.tiles[recX][recY] = 6;
				} else {
					TileMap.tiles[recX][recY] = 8;
				}
				recX = saveBuffer[bufferPos];
				bufferPos += 1;
				recY = saveBuffer[bufferPos];
				bufferPos += 1;
			}
			recX = saveBuffer[bufferPos];
			bufferPos += 1;
			recY = saveBuffer[bufferPos];
			bufferPos += 1;
			Units.brokenDoorCount = 0;
			// Broken doors become floor cells drawn with tile 9.
			while (recX != -1) {
				Units.brokenDoors[Units.brokenDoorCount][0] = recX;
				Units.brokenDoors[Units.brokenDoorCount][1] = recY;
				Units.brokenDoorCount += 1;
				tileMap[recY][recX] = 1;
				TileMap.tiles[recX][recY] = 9;
				recX = saveBuffer[bufferPos];
				bufferPos += 1;
				recY = saveBuffer[bufferPos];
				bufferPos += 1;
			}
			for (int row = 0; row < Units.flames.length; row++) {
				Units.flames[row][0] = saveBuffer[bufferPos];
				bufferPos += 1;
				Units.flames[row][1] = saveBuffer[bufferPos];
				bufferPos += 1;
				Units.flames[row][2] = saveBuffer[bufferPos];
				bufferPos += 1;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores the snapshot that saveGame took at the last turn start as record 1 of the store that
	 * loadGame reads.
	 */
	public static void storeGame() {
		// Creates the store when missing; the first record added to a new store gets ID 1, the
		// record loadGame reads.
		try {
			recordStore = RecordStore.openRecordStore("SpaceHulkRMS_GameSave", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
			} else {
				recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	// little-endian int into the save buffer
	private static void writeInt(int value, int pos) {
		// E.g. 258 is stored as 2, 1, 0, 0.
		byteTmp = ((byte) (value & 0xFF));
		saveBuffer[pos] = byteTmp;
		byteTmp = ((byte) (value >> 8 & 0xFF));
		saveBuffer[(pos + 1)] = byteTmp;
		byteTmp = ((byte) (value >> 16 & 0xFF));
		saveBuffer[(pos + 2)] = byteTmp;
		byteTmp = ((byte) (value >> 24 & 0xFF));
		saveBuffer[(pos + 3)] = byteTmp;
	}

	/**
	 * Inverse of writeInt; a position past the buffer yields 0.
	 */
	private static int readInt(int pos) {
		try {
			byte0 = saveBuffer[pos];
			byte1 = saveBuffer[(pos + 1)];
			byte2 = saveBuffer[(pos + 2)];
			byte3 = saveBuffer[(pos + 3)];
			// Adding 256 undoes the sign of each byte; four bytes of -1 become 255 each, and 255
			// << 24 wraps so the sum is -1 again.
			if (byte0 < 0) {
				byte0 += 256;
			}
			if (byte1 < 0) {
				byte1 += 256;
			}
			if (byte2 < 0) {
				byte2 += 256;
			}
			if (byte3 < 0) {
				byte3 += 256;
			}
			return (byte3 << 24) + (byte2 << 16) + (byte1 << 8)
					+ byte0;
		} catch (Exception ex) {
		}
		return 0;
	}

	// spawns the path nodes chain by chain, starting from each type 2 node
	private static void spawnPathNodes() {
		// Clears the spawned flags left by the last map.
		for (int n = 0; n < pathNodeCount; n++) {
			pathNodes[n][3] = 0;
		}
		int found = 1;
		// Each round takes one unspawned node of kind 2, spawns it, then keeps spawning an
		// unspawned node one step left, right, up or down from the last spawned one until none is
		// adjacent; rounds stop when no kind 2 node is left.
		while (found != 0) {
			int dong = -1;
			int dongDo = -1;
			found = 0;
			for (int n = 0; n < pathNodeCount; n++) {
				if ((pathNodes[n][3] != 0) || (pathNodes[n][0] != 2)) {
					continue;
				}
				found = 1;
				pathNodes[n][3] = 1;
				dong = pathNodes[n][1];
				dongDo = pathNodes[n][2];
				Units.spawn(1, pathNodes[n][1], pathNodes[n][2], -2, new int[] { pathNodes[n][0] });
				break;
			}
			if (found != 0) {
				int linked = 1;
				while (linked != 0) {
					linked = 0;
					for (int n = 0; n < pathNodeCount; n++) {
						if (pathNodes[n][3] != 0) {
							continue;
						}
						// Adjacent means the same row with columns 1 apart, or the same column
						// with rows 1 apart; e.g. from (5, 5) the next can be (6, 5) and then (6,
						// 6).
						if ((Math.abs(pathNodes[n][1] - dong) != 1)
								|| (pathNodes[n][2] != dongDo))
							if ((Math.abs(pathNodes[n][2] - dongDo) != 1)
									|| (pathNodes[n][1] != dong)) {
										continue;
									}
						linked = 1;
						pathNodes[n][3] = 1;
						dong = pathNodes[n][1];
						dongDo = pathNodes[n][2];
						Units.spawn(1, pathNodes[n][1], pathNodes[n][2], -2, new int[] { pathNodes[n][0] });
						break;
					}
				}
			}
		}
		// Nodes not reached by any chain are spawned last, in list order.
		for (int n = 0; n < pathNodeCount; n++)
			if (pathNodes[n][3] == 0)
				Units.spawn(1, pathNodes[n][1], pathNodes[n][2], -2, new int[] { pathNodes[n][0] });
	}
}
