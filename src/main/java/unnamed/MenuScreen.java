/*
 * Drives a menu system on a 176x220 screen: screenState picks what paint draws and how the input
 * methods react, and the static cursor holds the selected row. Menu screens draw rows of
 * menuItems[screenState] with a pulsing colour ramp, while text screens (2, 100, 200) draw
 * GameMain.currentLines inside a clip, offset by scrollOffset, with a scrollbar. moveUp, moveDown,
 * pressFire and goBack change screenState, cursor, scrolling and listShown, and activateSelection
 * writes shared static fields of MissionGame, GameMain, GameView and GameStateRouter to start play
 * or change settings. Two record stores hold mission progress (slot 0) and settings (slot 1);
 * saveSlot and loadSlot must keep the same byte order.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MenuScreen {

	// MISSION MENU STUFF
	private RecordStore recordStore;
	/**
	 * Write index into buffer during saveSlot; when the switch ends it equals the number of bytes
	 * to store.
	 */
	private int pos;
	/**
	 * Read index into buffer during loadSlot.
	 */
	private int pos2;
	/**
	 * Scratch record shared by both slots; slot 0 must fit all four grids plus five bytes, or the
	 * write throws and the catch in saveSlot drops the save.
	 */
	private byte[] buffer = new byte[256];
	/**
	 * Game view state stored by openPauseMenu and put back into GameView.gameState by Continue or
	 * by goBack on the pause menu.
	 */
	public static int resumeState;

	public static String[] pressAnyKeyText;
	public static String[][][] menuItems;
	public static String[] difficultyNames;
	public static String[] introText;
	public static String[] controlsText;
	public static String[] actionCostsText;
	public static String[] aboutText;
	public static String[] publisherCreditsText;
	public static String[] aboutItems;
	public static String[] creditsItems;
	public static String[] quitConfirmText;
	/**
	 * Set while the pause menu of a running mission is open; paint only starts music when it is
	 * false.
	 */
	public static boolean missionStarted = false;

	/**
	 * Screen that goBack returns to from settings: 0 when opened from the main menu, 3 when opened
	 * from the pause menu.
	 */
	public int returnScreen;
	public int returnCursor;
	/**
	 * Help row chosen on screen 4, stored when its text screen opens.
	 */
	public int selectedLevel;
	/**
	 * Running y for menu rows in paint, restarting at 55 each frame.
	 */
	public int drawY;
	private final int margin = 4;
	/**
	 * Current screen: 0 main menu, 1 settings, 2 about text, 3 mission pause, 4 help list, 5 and 6
	 * player setup, 100 help text, 200 quit confirm, 201 to 203 a chain back to the main menu.
	 */
	public static int screenState;

	/**
	 * Its height plus 2 is the line pitch for every list, and it also sets maxVisibleItems.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// SCROLL HANDLING STUFF
	public static int cursor;
	private int number_of_loops;
	/**
	 * True while a text list is active; moveUp and moveDown then move scrollOffset instead of
	 * wrapping the cursor.
	 */
	public static boolean scrolling;

	private final int trackHeight = 64;
	/**
	 * Recomputed on each paint that draws the scrollbar.
	 */
	private int thumbHeight = 64;
	private int slotHeight;
	private int headerHeight = 24;
	/**
	 * The text area ends 24 px above the bottom of the 220-pixel screen, at y 196.
	 */
	private int listBottom = 220 - 24;
	/**
	 * Subtraction binds tighter than the shift: (172 >> 1) + 24 = 110, the vertical middle of the
	 * text area.
	 */
	private int thumbCenterY = (listBottom - headerHeight >> 1) + headerHeight;
	/**
	 * 172 px of height shared out among the scroll positions.
	 */
	private final int listSpan = listBottom - headerHeight;

	/**
	 * Y of the first line of currentLines; 24 (headerHeight) puts it at the top of the text area,
	 * and each step down subtracts 4.
	 */
	private static int scrollOffset;

	public int itemY;
	private int lastItemY;
	/**
	 * Full lines that fit in the text area less one; e.g. a 13 px font gives 172 / 13 - 1 = 12.
	 */
	private int maxVisibleItems;
	/**
	 * Set when paint draws a text screen; it hides backdropImage2 and makes stepUp and stepDown
	 * leave the cursor to paint.
	 */
	private static boolean listShown = false;

	/**
	 * Vertical bob of the scroll arrows, one entry per painted frame, so a cycle is 12 frames.
	 */
	public int[] arrowBobTable = { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 };
	public int arrowFrame = 0;

	// Colors for scrollbar
	public static int borderColor = 0x666677;
	public static int trackColor = 0x9999AA;
	public static int thumbColor = 0xCCCCFF;

	/**
	 * A 29-step grey ramp for unselected rows; selectedColors is the same ramp in yellow, and both
	 * are walked back and forth by index.
	 */
	private int[] normalColors = { 0x909090, 0x949494, 0x989898, 0x9C9C9C, 0xA0A0A0, 0xA4A4A4, 0xA8A8A8, 0xACACAC, 0xB0B0B0, 0xB4B4B4, 0xB8B8B8,
			0xBCBCBC, 0xC0C0C0, 0xC4C4C4, 0xC8C8C8, 0xCCCCCC, 0xD0D0D0, 0xD4D4D4, 0xD8D8D8, 0xDCDCDC, 0xE0E0E0, 0xE4E4E4, 0xE8E8E8, 0xECECEC,
			0xF0F0F0, 0xF4F4F4, 0xF8F8F8, 0xFCFCFC, 0xFFFFFF };
	private int[] selectedColors = { 0x909000, 0x949400, 0x989800, 0x9C9C00, 0xA0A000, 0xA4A400, 0xA8A800, 0xACAC00, 0xB0B000, 0xB4B400, 0xB8B800,
			0xBCBC00, 0xC0C000, 0xC4C400, 0xC8C800, 0xCCCC00, 0xD0D000, 0xD4D400, 0xD8D800, 0xDCDC00, 0xE0E000, 0xE4E400, 0xE8E800, 0xECEC00,
			0xF0F000, 0xF4F400, 0xF8F800, 0xFCFC00, 0xFFFF00 };
	/**
	 * Ramp index for the title row; it moves one step every second paint.
	 */
	private int highlightIndex = 0;
	private boolean highlightRising = true;
	/**
	 * Working ramp index for the row being drawn in this paint.
	 */
	private int colorIndex;
	private int colorTick = 0;
	private boolean colorRising = true;

	private int shadowIndex;
	/**
	 * Shadow copies go one pixel up-left and one pixel down-right of the text.
	 */
	private int[][] shadowOffsets = { { -1, -1 }, { 1, 1 } };

	/**
	 * -1 means no label on that soft key.
	 */
	private int rightSoftKey = -1;
	private int leftSoftKey = -1;

	public boolean dirty = true;

	public MenuScreen() {
		screenState = 0;
		cursor = 1;
		// maxVisibleItems uses listBottom - headerHeight = 172 px divided by the font height.
		maxVisibleItems = (listBottom - headerHeight) / font.getHeight() - 1;
	}

	// MISSION MENU STUFF
	public void loadAllSaves() {
		// Slot 0's result is ignored; if slot 1 can't be read, loadSlot's catch writes the current
		// settings as a new slot 1 store.
		if (loadSlot(0)) {
		}
		loadSlot(1);
	}

	/**
	 * Byte layout here must match the read order in loadSlot. Slot 0 holds gridPlayer, gridAlt,
	 * flagsPlayer, flagsAlt, then row, col and three flags. Slot 1 holds music, sound, difficulty and
	 * level. Any exception is swallowed.
	 */
	public void saveSlot(int slot) {
		try {
			// Starting at 0 makes pos the record length once the fields are written.
			pos = 0;
			switch (slot) {
				case 0 :
					for (int i = 0; i < MissionGame.gridPlayer.length; i++) {
						for (int j = 0; j < MissionGame.gridPlayer[i].length; j++) {
							buffer[pos++] = MissionGame.gridPlayer[i][j];
						}
					}

					for (int i = 0; i < MissionGame.gridAlt.length; i++) {
						for (int j = 0; j < MissionGame.gridAlt[i].length; j++) {
							buffer[pos++] = MissionGame.gridAlt[i][j];
						}
					}

					for (int i = 0; i < MissionGame.flagsPlayer.length; i++) {
						for (int j = 0; j < MissionGame.flagsPlayer[i].length; j++) {
							buffer[pos++] = MissionGame.flagsPlayer[i][j];
						}
					}

					for (int i = 0; i < MissionGame.flagsAlt.length; i++) {
						for (int j = 0; j < MissionGame.flagsAlt[i].length; j++) {
							buffer[pos++] = MissionGame.flagsAlt[i][j];
						}
					}

					// The byte casts keep only the low 8 bits, so the row and column round-trip
					// only within -128..127.
					buffer[pos++] = (byte) MissionGame.selectedRow;
					buffer[pos++] = (byte) MissionGame.selectedCol;
					if (MissionGame.playerSide) {
						buffer[pos++] = 1;
					} else {
						buffer[pos++] = 0;
					}
					if (MissionGame.alternate) {
						buffer[pos++] = 1;
					} else {
						buffer[pos++] = 0;
					}
					if (MissionGame.hasSavedCursor) {
						buffer[pos++] = 1;
					} else {
						buffer[pos++] = 0;
					}

					break;

				case 1 :
					if (GameMain.midiEnabled) {
						buffer[pos++] = 1;
					} else {
						buffer[pos++] = 0;
					}
					if (GameMain.soundEnabled) {
						buffer[pos++] = 1;
					} else {
						buffer[pos++] = 0;
					}
					// Difficulty runs 0..2, so one byte holds it.
					buffer[pos++] = (byte) GameStateRouter.difficulty;
					buffer[pos++] = (byte) GameView.loadCount;
					break;

			}

			// Store or update the chosen slot
			recordStore = RecordStore.openRecordStore("SpaceHulkRMS" + slot, true);

			// Record IDs start at 1, so the first save adds record 1 and later saves overwrite it
			// in place.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(buffer, 0, pos);
			} else {
				recordStore.setRecord(1, buffer, 0, pos);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true once the record is parsed. Opening with create=false throws if the store
	 * doesn't exist; the catch then writes slot 1 afresh from current values, while a missing slot
	 * 0 only returns false.
	 */
	public boolean loadSlot(int saveIndex) {
		try {
			recordStore = RecordStore.openRecordStore("SpaceHulkRMS" + saveIndex, false);

			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
			} else {
				// Copies record 1 into buffer from offset 0; a record longer than 256 bytes throws
				// and ends up in the catch.
				recordStore.getRecord(1, buffer, 0);
				recordStore.closeRecordStore();
			}

			// The fields below are read in exactly the order saveSlot wrote them.
			pos2 = 0;
			
			switch (saveIndex) {
				case 0 :
					for (int i = 0; i < MissionGame.gridPlayer.length; i++) {
						for (int j = 0; j < MissionGame.gridPlayer[i].length; j++) {
							MissionGame.gridPlayer[i][j] = buffer[pos2++];
						}
					}

					for (int i = 0; i < MissionGame.gridAlt.length; i++) {
						for (int j = 0; j < MissionGame.gridAlt[i].length; j++) {
							MissionGame.gridAlt[i][j] = buffer[pos2++];
						}
					}

					for (int i = 0; i < MissionGame.flagsPlayer.length; i++) {
						for (int j = 0; j < MissionGame.flagsPlayer[i].length; j++) {
							MissionGame.flagsPlayer[i][j] = buffer[pos2++];
						}
					}

					for (int i = 0; i < MissionGame.flagsAlt.length; i++) {
						for (int j = 0; j < MissionGame.flagsAlt[i].length; j++) {
							MissionGame.flagsAlt[i][j] = buffer[pos2++];
						}
					}

					// Read back as signed bytes, matching the casts in saveSlot.
					MissionGame.selectedRow = buffer[pos2++];
					MissionGame.selectedCol = buffer[pos2++];
					if (buffer[pos2++] == 1) {
						MissionGame.playerSide = true;
					} else {
						MissionGame.playerSide = false;
					}
					if (buffer[pos2++] == 1) {
						MissionGame.alternate = true;
					} else {
						MissionGame.alternate = false;
					}
					if (buffer[pos2++] == 1) {
						MissionGame.hasSavedCursor = true;
					} else {
						MissionGame.hasSavedCursor = false;
					}
					
					break;
				case 1 :
					if (buffer[pos2++] == 1) {
						GameMain.midiEnabled = true;
					} else {
						GameMain.midiEnabled = false;
					}
					if (buffer[pos2++] == 1) {
						GameMain.soundEnabled = true;
					} else {
						GameMain.soundEnabled = false;
					}
					GameStateRouter.difficulty = buffer[pos2++];
					GameView.loadCount = buffer[pos2++];
					break;

			}

			return true;
		} catch (Exception e) {
			if (saveIndex != 0) {
				saveSlot(saveIndex);
			}
			return false;
		}
	}

	public void paint(Graphics g) {

		// Music starts on its own only when the view is in state 2 and no mission pause is open.
		if (missionStarted == false && GameMain.musicPlaying == false && GameView.gameState == 2) {
			GameMain.playMusic();
		}

		// Reset every paint, so each screen picks its own soft key labels for drawSoftKeys.
		rightSoftKey = -1;
		leftSoftKey = -1;

		// Picks label indices for GameMain.drawSoftKeys; screens not listed get labels 1 and 0.
		switch (screenState) {
			case 0 :
				leftSoftKey = 0;
				break;
			case 1 :
				rightSoftKey = 1;
				leftSoftKey = 5;
				break;
			case 2 :
				rightSoftKey = 1;
				leftSoftKey = -1;
				break;
			case 4 :
				rightSoftKey = 1;
				// On the help list the left key label appears only for rows below 6.
				if (cursor < 6) {
					leftSoftKey = 0;
				}
				break;
			case 100 :
				rightSoftKey = 1;
				break;
			case 200 :
				rightSoftKey = 4;
				leftSoftKey = 3;
				break;
			case 203 :
				rightSoftKey = 1;
				leftSoftKey = 2;
				break;
			default :
				rightSoftKey = 1;
				leftSoftKey = 0;
		}

		if (GameMain.backdropImage1 != null) {
			// The shifts parse as (176 - width) >> 1, centring the image; e.g. a 160 px wide image
			// is drawn at x 8.
			g.drawImage(GameMain.backdropImage1, 176 - GameMain.backdropImage1.getWidth() >> 1, 220 - GameMain.backdropImage1.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
		} else {
			// With no first backdrop, the screen is cleared to black and stars are drawn over it.
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			GameMain.drawStars(g);
		}

		// The second backdrop stays hidden once a text list has been shown, until a goBack clears
		// listShown.
		if (GameMain.backdropImage2 != null && !listShown) {
			g.drawImage(GameMain.backdropImage2, 88, 8, Graphics.TOP | Graphics.HCENTER);
		}

		// DRAW THE MAIN MENU
		g.setFont(font);
		switch (screenState) {
			case 2 :
			case 100 :
			case 200 :
				listShown = true;
				try {
					// draw text
					g.setClip(0, headerHeight, 176, listBottom - headerHeight);
					itemY = scrollOffset;
					cursor = -1;

					for (int nextLine = 0; nextLine < GameMain.currentLines.length; nextLine++) {
						// Lines starting at y 4 (headerHeight - 20) or above are skipped; ones
						// partly under the header are trimmed by the clip.
						if (itemY > headerHeight - 20 && itemY < listBottom) {
							if (screenState == 200) {
								drawShadowedText(g, GameMain.currentLines[nextLine], 18, itemY, Graphics.TOP | Graphics.LEFT, 0x000000,
										0xFFFFFF);
							}

							if (screenState == 100 || screenState == 2) {
								drawShadowedText(g, GameMain.currentLines[nextLine], 13, itemY, Graphics.TOP | Graphics.LEFT, 0x000000, 0xFFFFFF);
							}

							// first visible line becomes the cursor
							if (cursor == -1) {
								cursor = nextLine;
							}

							lastItemY = itemY;
						}

						// The loop stops once the next line would start below the text area.
						itemY += font.getHeight() + 2;
						if (itemY > listBottom) break;
					}

				} catch (Exception e) {
					// hiba van a szoveggel
				}
				// Restores the full-screen clip so the scrollbar and soft keys are not cut off.
				g.setClip(0, 0, 176, 220);

				break;
			default :
				// Menu rows start at y 55; the main menu has no divider and starts one line
				// higher.
				drawY = 55;
				if (screenState == 0) {
					drawY = drawY - (font.getHeight() + 2);
				}

				// highlight anim
				colorIndex = highlightIndex;
				colorRising = highlightRising;
				colorTick++;
				if (colorTick > 1) {
					colorTick = 0;
					if (highlightRising) {
						highlightIndex++;
						if (highlightIndex >= selectedColors.length) {
							highlightIndex -= 2;
							highlightRising = false;
						}
					} else {
						highlightIndex--;
						if (highlightIndex < 0) {
							highlightIndex = 1;
							highlightRising = true;
						}
					}
				}

				for (int lineIndex = 0; lineIndex < menuItems[screenState].length; lineIndex++) {

					// Each row after the title is one ramp step further on than the row above, so
					// the rows form a moving gradient.
					if (lineIndex != 0) {
						if (colorRising) {
							colorIndex++;
							if (colorIndex >= normalColors.length) {
								colorIndex -= 2;
								colorRising = false;
							}
						} else {
							colorIndex--;
							if (colorIndex < 0) {
								colorIndex = 1;
								colorRising = true;
							}
						}
					}

					// A row may hold several strings; each is drawn centred on its own line.
					for (int i = 0; i < menuItems[screenState][lineIndex].length; i++) {
						if (lineIndex == cursor) {
							GameMain.drawOutlinedString(g, menuItems[screenState][lineIndex][i], font, 88, drawY, Graphics.TOP | Graphics.HCENTER,
									selectedColors[colorIndex], 0x000000);
						} else {
							GameMain.drawOutlinedString(g, menuItems[screenState][lineIndex][i], font, 88, drawY, Graphics.TOP | Graphics.HCENTER,
									normalColors[colorIndex], 0x000000);
						}
						drawY += font.getHeight() + 2;

					}
					// Every screen except the main menu draws a divider under the title row, with
					// 3 px of extra space.
					if (screenState > 0 && lineIndex == 0) {
						g.drawLine(22, drawY - 2, 176 - 22, drawY - 2);
						drawY += 3;
					} else {
						drawY += 1;
					}
				}
		}

		if (screenState == 1) {
			// In settings, row 3 shows the difficulty name. Rows 1 and 2 show a tick or cross for music
			// and sound.
			if (cursor == 3) {
				GameMain.drawOutlinedString(g, difficultyNames[GameStateRouter.difficulty], font, 88, 204, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF,
						0x000000);
			} else {
				// Frame 0 shows the enabled mark, frame 1 the disabled one.
				if ((cursor == 1 && GameMain.midiEnabled) || (cursor == 2 && GameMain.soundEnabled)) {
					GameMain.tickCrossSprites.setFrame(0);
				} else {
					GameMain.tickCrossSprites.setFrame(1);
				}

				GameMain.tickCrossSprites.draw(g, 80, 188);
			}
		}

		// DRAW SCROLLBAR
		if (scrolling && screenState != 201 && screenState != 202 && screenState != 203) {
			try {
				// A null currentLines throws here; -1 then keeps the bar from drawing.
				number_of_loops = GameMain.currentLines.length;
			} catch (Exception e) {
				number_of_loops = -1;
			}
			if (number_of_loops > maxVisibleItems) {
				if (number_of_loops >= maxVisibleItems) {
					// Turns the line count into a count of scroll positions; e.g. 20 lines with
					// maxVisibleItems 12 gives 9 positions, so slotHeight = 172 / 9 = 19 and
					// thumbHeight = 171.
					number_of_loops = number_of_loops - (maxVisibleItems - 1);
				}
				slotHeight = listSpan / number_of_loops;
				thumbHeight = slotHeight * number_of_loops;

				g.setColor(borderColor);
				// A 1 px border around a 6 px wide track at x 3, centred on thumbCenterY.
				g.fillRect(3 - 1, thumbCenterY - (thumbHeight >> 1) - 1, margin + 4, thumbHeight + 2);
				g.setColor(trackColor);
				g.fillRect(3, thumbCenterY - (thumbHeight >> 1), margin + 2, thumbHeight);
				g.setColor(thumbColor);
				// The thumb fills the slot for the current cursor, i.e. the first visible line.
				g.fillRect(3, thumbCenterY - (thumbHeight >> 1) + cursor * slotHeight, margin + 2, slotHeight);

				if ((cursor != 0) || (cursor == 0 && (scrollOffset < headerHeight))) {
					GameMain.arrowSprites.setFrame(0);

					GameMain.arrowSprites.draw(g, margin - 2, thumbCenterY - (thumbHeight >> 1) - 10 - arrowBobTable[arrowFrame]);
				}
				// The down arrow shows until the cursor reaches the last scroll position, the same
				// limit moveDown uses.
				if (cursor < GameMain.currentLines.length - maxVisibleItems) {
					GameMain.arrowSprites.setFrame(1);
					GameMain.arrowSprites.draw(g, margin - 2, thumbCenterY + (thumbHeight >> 1) + 2 + arrowBobTable[arrowFrame]);
				}

				// The bob advances only on frames that draw the scrollbar.
				arrowFrame++;
				if (arrowFrame >= arrowBobTable.length) arrowFrame = 0;
			}
		}

		GameMain.drawSoftKeys(g, leftSoftKey, rightSoftKey);

	}

	/**
	 * Draws the text once per shadow offset in shadowColor, then once more in textColor over them;
	 * shadowIndex is a field reused as the loop counter.
	 */
	private void drawShadowedText(Graphics g, String text, int x, int y, int anchor, int shadowColor, int textColor) {
		g.setColor(shadowColor);

		for (shadowIndex = 0; shadowIndex < shadowOffsets.length; shadowIndex++) {
			g.drawString(text, x + shadowOffsets[shadowIndex][0], y + shadowOffsets[shadowIndex][1], anchor);
		}

		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/*
	 * ########################## INPUT #####################################
	 */

	public void moveUp() {
		switch (screenState) {
			default :
				stepUp();
				if (scrolling) {
					if (listShown) {
						// Scrolling up adds 4 but never past the top; e.g. 24 + 4 = 28 is undone
						// back to 24. A list that starts lower, such as the quit text at 29, stays
						// where it is.
						scrollOffset = scrollOffset + 4;
						if (scrollOffset > headerHeight) {
							scrollOffset = scrollOffset - 4;
						}
					}
				} else {
					// Clearing upPressed makes one key press move one row rather than repeat.
					dirty = false;
					GameMain.upPressed = false;
				}
		}
	}

	public void moveDown() {
		switch (screenState) {
			default :
				stepDown();
				if (scrolling) {
					if (listShown) {

						// Scrolling down subtracts 4, then adds it back when the cursor is already
						// at or past lines - maxVisibleItems, or when every line fits; e.g. 20
						// lines and 12 visible stop at cursor 8.
						if (cursor < GameMain.currentLines.length) {
							scrollOffset = scrollOffset - 4;

							if (GameMain.currentLines.length > maxVisibleItems) {
								if (cursor >= GameMain.currentLines.length - maxVisibleItems) {
									scrollOffset = scrollOffset + 4;
								}
							} else {
								if (GameMain.currentLines.length <= maxVisibleItems) {
									scrollOffset = scrollOffset + 4;
								} else {
									if (cursor >= GameMain.currentLines.length - 1) {
										scrollOffset = scrollOffset + 4;
									}
								}
							}
						}
					}
				} else {
					dirty = false;
					// Clearing downPressed makes one key press move one row rather than repeat.
					GameMain.downPressed = false;
				}
		}
	}

	public void moveLeft() {
		switch (screenState) {
			default :
				break; // nothing
		}
	}

	public void moveRight() {
		switch (screenState) {
			default :
				break; // nothing
		}
	}

	public void pressFire() {
		switch (screenState) {
			default :
				// Clearing dirty after the action tells the caller the press has been handled
				// until markDirty sets it again.
				activateSelection();
				dirty = false;
				break;
		}
	}

	public void markDirty() {
		dirty = true;
	}

	public void activateSelection() {
		switch (screenState) {
			case 0 :
				switch (cursor) {
					case 1 :
						// Row 1 opens screen 5, where the player setup is picked before play
						// starts.
						GameStateRouter.ticks = 0;
						screenState = 5;
						cursor = 1;
						break;
					case 2 :						
						cursor = 1;
						MissionGame.otherPlayer = false;
						MissionGame.isThisPlayer = false;
						GameStateRouter.ticks = 0;
						// When GameMain.loadStep is below 100 the view goes to state 1 with
						// assetsLoaded set; otherwise the router is set to state 2 and the view to
						// state 3.
						if (GameMain.loadStep < 100) {
							GameMain.assetsLoaded = true;
							GameView.gameState = 1;
						} else {
							GameMain.stateRouter.setState(2);
							GameView.gameState = 3;
						}

						break;
					case 3 :
						// Options
						returnScreen = 0;
						returnCursor = 3;
						screenState = 1;
						cursor = 1;
						break;
					case 4 :
						screenState = 4;
						cursor = 1;
						break;
					case 5 :
						GameMain.currentLines = aboutText;
						screenState = 2;
						cursor = 0;
						scrolling = true;
						// 24 equals headerHeight, so the about text starts at the top of the text
						// area.
						scrollOffset = 24;
						break;
					case 6 :
						GameMain.currentLines = quitConfirmText;
						scrolling = true;
						screenState = 200;
						cursor = 0;
						// The quit text starts 5 px below the header; moveUp can't raise it above
						// that.
						scrollOffset = headerHeight + 5;
						break;
				}
				break;

			case 1 : // Settings
				switch (cursor) {
					case 1 : // Music
						GameMain.midiEnabled = !GameMain.midiEnabled;
						if (GameMain.midiEnabled) {
							// Clearing musicPlaying first makes playMusic start again rather than
							// see music as running.
							GameMain.musicPlaying = false; // force restart
							GameMain.playMusic();
						} else {
							GameMain.stopMusic();
						}
						break;
					case 2 : // Sound
						GameMain.soundEnabled = !GameMain.soundEnabled;
						break;
					case 3 :
						// The difficulty cycles 0, 1, 2.
						GameStateRouter.difficulty = (byte) (GameStateRouter.difficulty + 1);
						if (GameStateRouter.difficulty > 2) {
							GameStateRouter.difficulty = 0;
						}
						break;
				}
				break;

			case 3 : // Mission pause menu
				switch (cursor) {
					case 1 : // Continue battle
						// Resumes the game state stored by openPauseMenu.
						GameView.gameState = resumeState;
						missionStarted = false;
						break;
					case 2 : // Options
						returnScreen = 3;
						returnCursor = 2;
						screenState = 1;
						cursor = 1;
						break;
					case 3 : // Return to menu
						missionStarted = false;
						screenState = 0;
						cursor = 1;

						// The mission cursor is copied into selectedRow and selectedCol and marked
						// as saved before storeGame runs.
						MissionGame.selectedRow = MissionGame.chapter;
						MissionGame.selectedCol = MissionGame.selectedSlot;
						MissionGame.hasSavedCursor = true;
						MissionGame.storeGame();

						GameMain.playMusic();

						break;
				}
				break;

			case 4 :
				switch (cursor) {
					case 1 :
						GameMain.currentLines = introText;
						break;
					case 2 :
						GameMain.currentLines = controlsText;
						break;
					case 3 :
						GameMain.currentLines = actionCostsText;
						break;
				}
				// Help rows below 6 open screen 100 with the cursor and scroll position at the
				// top.
				if (cursor < 6) {
					selectedLevel = cursor;
					screenState = 100;
					cursor = 0; // reset cursor
					scrolling = true;
					scrollOffset = headerHeight;
				}
				break;

			case 5 :
			case 6 :
				// Rows set the MissionGame.otherPlayer / isThisPlayer pair: row 1 to false/true,
				// row 2 to true/false, row 3 to true/true; other rows keep the old values.
				switch (cursor) {
					case 1 :
						MissionGame.otherPlayer = false;
						MissionGame.isThisPlayer = true;
						break;
					case 2 :
						MissionGame.otherPlayer = true;
						MissionGame.isThisPlayer = false;
						break;
					case 3 :
						MissionGame.otherPlayer = true;
						MissionGame.isThisPlayer = true;
						break;
					default :
						break; // nothing
				}

				if (GameMain.loadStep < 100) {
					GameMain.assetsLoaded = true;
					GameView.gameState = 1;
				} else {
					GameMain.stateRouter.setState(2);
					GameView.gameState = 3;
				}

				break;
			case 200 :
				// Confirming quit saves slot 0, stops music and clears GameView.running.
				saveSlot(0);
				GameMain.stopMusic();
				GameView.running = false;
				break;

			case 201 :
				// Screens 201 and 202 each move to the next, setting its list with the first line
				// at listBottom; 203 returns to the main menu on row 5.
				screenState = 202;
				GameMain.currentLines = aboutItems;
				cursor = 0;
				scrolling = true;
				scrollOffset = listBottom;
				break;
			case 202 :
				screenState = 203;
				GameMain.currentLines = creditsItems;
				cursor = 0;
				scrolling = true;
				scrollOffset = listBottom;
				break;
			case 203 :
				screenState = 0;
				cursor = 5;
				scrolling = false;
				listShown = false;
				scrollOffset = listBottom;
				break;
			default :
				dirty = false;
				break;
		}
	}

	public void goBack() {
		switch (screenState) {
			case 1 : // Options
				screenState = returnScreen;
				cursor = 1;
				// Leaving settings saves slot 1, so music, sound and difficulty changes persist.
				saveSlot(1);
				break;
			case 2 :
				screenState = 0;
				cursor = 1;
				scrolling = false;
				listShown = false;
				break;
			case 3 : // Mission pause menu
				// Resumes like Continue, but leaves missionStarted set.
				GameView.gameState = resumeState;
				
				break;
			case 4 :
				screenState = 0;
				cursor = 1;
				listShown = false;
				break;
			case 5 :
			case 6 :
				screenState = 0;
				cursor = 1;
				break;
			case 100 :
				screenState = 4;
				cursor = 1;
				scrolling = false;
				listShown = false;
				break;
			case 200 :
				screenState = 0;
				cursor = 1;
				scrolling = false;
				listShown = false;
				break;

		}

	}

	private void stepUp() {
		// While a text list is drawn this does nothing, since paint sets the cursor. Otherwise the
		// cursor clamps at 0 when scrolling, or wraps from row 1 to the last row; the main menu
		// wraps to 6.
		if ((scrolling == true) && listShown == false) {
			cursor--;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (scrolling == false) {
			if (screenState == 6 || screenState == 5) {
				cursor--;
				if (cursor < 1) {
					cursor = menuItems[screenState].length - 1;
				}
			} else if (screenState == 0) {

				cursor--;
				if (cursor < 1) {
					cursor = 6;
				}

			} else {

				if (GameStateRouter.state == 1 && screenState == 3) {
					System.out.println("0");
					// MISSION PAUSE MENU
					cursor--;
					if (cursor < 1) {
						cursor = menuItems[screenState].length - 1;
					}
				} else if (MissionGame.otherPlayer == true && MissionGame.isThisPlayer == true && screenState == 3) {
					// MISSION PAUSE MENU
					System.out.println("1");
					cursor--;
					if (cursor < 1) {
						cursor = menuItems[screenState].length - 1;
					}
				} else {
					cursor--;
					if (cursor < 1) {
						cursor = menuItems[screenState].length - 1;
					}
				}

			}
		}
	}

	private void stepDown() {
		// Mirrors stepUp: while scrolling without a list it clamps at the last line, and on menus
		// it wraps from the last row back to row 1, skipping the title.
		if ((scrolling == true) && (listShown == false)) {
			cursor++;
			if (cursor > GameMain.currentLines.length - 1) {
				cursor = GameMain.currentLines.length - 1;
			}
		} else if (scrolling == false) {

			if (GameStateRouter.state == 1 && screenState == 3) {
				// MISSION PAUSE MENU
				cursor++;
				if (cursor > menuItems[screenState].length - 1) {
					cursor = 1;
				}

			} else if (MissionGame.otherPlayer == true && MissionGame.isThisPlayer == true && screenState == 3) {
				// MISSION PAUSE MENU
				cursor++;
				if (cursor > menuItems[screenState].length - 1) {
					cursor = 1;
				}
			} else {
				cursor++;
				if (cursor > menuItems[screenState].length - 1) {
					cursor = 1;
				}
			}
		}

	}
	
	/**
	 * Opens the pause menu for a running mission. viewState is the game state restored on
	 * continue.
	 */
	public void openPauseMenu(int viewState) {
		missionStarted = true;
		resumeState = viewState;
		screenState = 3;
		cursor = 1;
		// Clearing scrolling makes stepUp and stepDown wrap through the pause menu rows.
		scrolling = false;
	}

}
