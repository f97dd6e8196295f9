/*
 * Keeps every unit of a mission in one shared table of int rows and applies the game rules to it.
 * Player input through updateUnit and the computer player through computerAction both reach the
 * same private actions (step, turn, useDoor, attack). Each action pays action points through pay,
 * may record one level of undo, and ends in afterAction, which reveals blips and may start
 * overwatch reaction fire for runAutoAction. A step only sets pixel offsets. update slides them
 * back to zero frame by frame and keeps moving set until they settle, and input is refused
 * meanwhile. Cell codes are read from MissionGame.tileMap[y][x], while drawn frames live in
 * TileMap.tiles[x][y], so door changes write both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every unit of the running mission and its rules: movement, doors, combat, action points and
 * the computer player. Unit fields: 0 type (0 empty, 1 terminator, 2 genestealer, 3 blip, 4 CAT),
 * 1/2 cell column and row, 3 facing (0 up, 1 right, 2 down, 3 left), 4 terminator kind or blip
 * value, 5/6 pixel offset while a step is shown, 7 animation frame, 8 action points, 9 overwatch,
 * 10 flamer fuel, 11 free shot after a step, 12 CAT leader + 1, 13 computer actions this turn, 14
 * jammed, 15 fight animation frames left, 16 fight sequence, 25 flamer.
 */
public class Units {
	/**
	 * Width of each unit row. remove, keepUndo and handleShortcut copy or clear exactly this many
	 * fields, so any new field needs an index below it.
	 */
	public static final int FIELDS = 26;

	/**
	 * One row per slot, created by Loader.init. A type of 0 marks a free slot that spawn may
	 * reuse.
	 */
	public static int[][] units;
	/**
	 * Per flame: x, y, rounds left; x 0 is a free slot.
	 */
	public static int[][] flames;
	/**
	 * Cells of doors broken by attackCell. Only rows below brokenDoorCount are valid, and reset
	 * empties the list by zeroing the count.
	 */
	public static int[][] brokenDoors;
	public static int brokenDoorCount;

	/**
	 * Set by placeAt when a slide starts and recomputed by update each frame. While it is true,
	 * player actions, computer actions and undo are all refused.
	 */
	public static boolean moving;
	public static int moveTarget = -1;
	/**
	 * Rolled 1 to 6 per side in prepareSide. pay spends them only for terminators in command point
	 * mode, to cover what the action points lack.
	 */
	public static int commandPoints;
	public static boolean commandPointsMode;

	// reaction fire of a terminator on overwatch, played by MissionGame.updateGame
	public static boolean autoPlaying;
	/**
	 * Zeroed by afterAction when reaction fire starts.
	 */
	public static int autoPhase;
	public static int autoTimer;
	public static int autoUnit = -1;
	/**
	 * Slot of the genestealer whose action set off overwatch; runAutoAction shoots at it.
	 */
	private static int reactionTarget = -1;

	/**
	 * Indexed by facing: 0 up, 1 right, 2 down, 3 left. Rows grow downward, so up is -1.
	 */
	private static final int[] DX = { 0, 1, 0, -1 };
	private static final int[] DY = { -1, 0, 1, 0 };
	// a cell and its eight neighbours
	private static final int[] AROUND_X = { 0, 0, 1, 0, -1, -1, 1, 1, -1 };
	/**
	 * Entry 0 is the centre cell, which reveal fills first.
	 */
	private static final int[] AROUND_Y = { 0, -1, 0, 1, 0, -1, -1, 1, 1 };

	// actions, the columns of COSTS
	private static final int STEP = 0, STEP_SIDE = 1, STEP_BACK = 2, TURN = 3, TURN_ABOUT = 4, MELEE = 5,
			SHOOT = 6, FLAME = 7, RELOAD = 8, GUARD = 9, UNJAM = 10, DOOR = 11;
	/**
	 * Action point costs from the help text, rows terminator, genestealer, blip.
	 */
	private static final int[][] COSTS = { { 1, 1, 2, 1, 2, 1, 1, 2, 4, 2, 1, 1 },
			{ 1, 1, 2, 0, 1, 1, 1, 2, 4, 2, 1, 1 }, { 1, 1, 1, 0, 0, 1, 1, 2, 4, 2, 1, 1 } };

	// the undo record of the last step or turn
	private static int undoUnit = -1;
	/**
	 * The whole unit row as it was before the last paid step or turn.
	 */
	private static int[] undoFields = new int[FIELDS];
	private static int undoCommandPoints;
	/**
	 * Slot of the CAT at keepUndo time, or -1. Its cell is saved too, because a step can drag the
	 * CAT along.
	 */
	private static int undoCat = -1;
	private static int undoCatX;
	private static int undoCatY;

	// breadth-first search over the cells
	private static boolean[][] goal = new boolean[64][64];
	/**
	 * Per cell [x][y]: -1 unvisited, 4 for the start cell, otherwise the direction of the first
	 * move from the start on the path that reached it.
	 */
	private static int[][] firstStep = new int[64][64];
	/**
	 * Cells encoded as x * 64 + y. A cell is queued only while its firstStep is -1 and is marked
	 * at once, so 64 * 64 entries always suffice.
	 */
	private static int[] queue = new int[4096];

	/**
	 * Empties every slot and flame, forgets broken doors and undo, and stops movement and reaction
	 * fire. The tables must already exist.
	 */
	public static void reset() {
		for (int u = 0; u < units.length; u++) {
			remove(u);
		}
		for (int f = 0; f < flames.length; f++) {
			flames[f][0] = 0;
		}
		brokenDoorCount = 0;
		moving = false;
		autoPlaying = false;
		commandPointsMode = false;
		undoUnit = -1;
	}

	/**
	 * Zeroing the whole row frees the slot and gives the next spawn a clean start.
	 */
	private static void remove(int u) {
		for (int f = 0; f < FIELDS; f++) {
			units[u][f] = 0;
		}
	}

	/**
	 * Fails when the cell is occupied or no slot is free. Example: spawn(1, x, y, 0, {2}) makes a
	 * terminator of kind 2, which becomes a flamer with 6 fuel.
	 */
	public static boolean spawn(int type, int x, int y, int facing, int[] params) {
		if (unitAt(x, y) != -1) {
			return false;
		}
		for (int u = 0; u < units.length; u++) {
			if (units[u][0] != 0) {
				continue;
			}
			remove(u);
			units[u][0] = type;
			units[u][1] = x;
			units[u][2] = y;
			// a blip arriving faces into the map
			units[u][3] = (facing == -1) ? openestFacing(x, y) : facing;
			if (params != null) {
				units[u][4] = params[0];
			}
			if (type == 1 && units[u][4] == 2) {
				units[u][25] = 1;
				units[u][10] = 6;
			}
			units[u][8] = fullPoints(type);
			return true;
		}
		return false;
	}

	/**
	 * A facing of -2 asks for the facing with the longest open view. Action points are refilled
	 * either way.
	 */
	public static void initUnit(int n) {
		if (units[n][0] == 0) {
			return;
		}
		if (units[n][3] == -2) {
			units[n][3] = openestFacing(units[n][1], units[n][2]);
		}
		units[n][8] = fullPoints(units[n][0]);
	}

	private static int fullPoints(int type) {
		return type == 1 ? 4 : 6;
	}

	// the direction with the most open cells ahead
	private static int openestFacing(int x, int y) {
		// Only a strictly longer run replaces best, so ties keep the earlier direction: 3 open
		// cells up and 3 right gives 0, up. Units in the way are ignored.
		int best = 0;
		int bestCount = -1;
		for (int d = 0; d < 4; d++) {
			int count = 0;
			while (canStand(x + DX[d] * (count + 1), y + DY[d] * (count + 1))) {
				count++;
			}
			if (count > bestCount) {
				best = d;
				bestCount = count;
			}
		}
		return best;
	}

	private static boolean inMap(int x, int y) {
		return x >= 0 && y >= 0 && x < 64 && y < 64;
	}

	/**
	 * The mission door cell counts as a hatch only while blockedLeft or exitSouth is set.
	 */
	private static boolean isHatch(int x, int y) {
		return (MissionGame.blockedLeft || MissionGame.exitSouth) && x == MissionGame.doorX && y == MissionGame.doorY;
	}

	// a cell a unit may stand on, whoever is there
	private static boolean canStand(int x, int y) {
		// Standable codes are 1 to 6, 8 and 10. Code 11 is standable only as the open hatch; 0 and
		// 7 never are.
		if (!inMap(x, y)) {
			return false;
		}
		int cell = MissionGame.tileMap[y][x];
		if (cell == 11) {
			return MissionGame.exitOpen && isHatch(x, y);
		}
		return (cell >= 1 && cell <= 6) || cell == 8 || cell == 10;
	}

	private static boolean flameAt(int x, int y) {
		for (int f = 0; f < flames.length; f++) {
			// Free flame slots hold x 0 and are skipped.
			if (flames[f][0] == x && flames[f][1] == y && x != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Standable, empty and not burning: the test every step and spawn of a revealed genestealer
	 * uses.
	 */
	public static boolean isFree(int x, int y) {
		return canStand(x, y) && unitAt(x, y) == -1 && !flameAt(x, y);
	}

	public static int unitAt(int x, int y) {
		for (int u = 0; u < units.length; u++) {
			if (units[u][0] != 0 && units[u][1] == x && units[u][2] == y) {
				return u;
			}
		}
		return -1;
	}

	private static boolean isSide(int u, boolean side0) {
		return side0 ? units[u][0] == 1 : (units[u][0] == 2 || units[u][0] == 3);
	}

	/**
	 * Scans cyclically, starting just after from. It can return from itself when that unit is
	 * alone on its side. Example with 30 slots: from 29 checks slot 0 first, and from -1 also
	 * starts at 0.
	 */
	public static int nextUnit(boolean side0, int from) {
		for (int i = 1; i <= units.length; i++) {
			int u = (from + i + units.length) % units.length;
			if (isSide(u, side0)) {
				return u;
			}
		}
		return -1;
	}

	/**
	 * A negative from is clamped to 0, so the first slot checked is the last one: (0 - 1 + 30) %
	 * 30 = 29.
	 */
	public static int previousUnit(boolean side0, int from) {
		if (from < 0) {
			from = 0;
		}
		for (int i = 1; i <= units.length; i++) {
			int u = (from - i + units.length) % units.length;
			if (isSide(u, side0)) {
				return u;
			}
		}
		return -1;
	}

	/**
	 * Ages each flame by one round. fireFlamer gives a flame 1 round, so the next call clears it.
	 */
	public static void refreshUnits() {
		for (int f = 0; f < flames.length; f++) {
			if (flames[f][0] != 0 && --flames[f][2] <= 0) {
				flames[f][0] = 0;
			}
		}
	}

	/**
	 * Clears overwatch for every unit, not only one side.
	 */
	public static void prepareSide() {
		commandPoints = GameMain.randomInt(6) + 1;
		commandPointsMode = false;
		for (int u = 0; u < units.length; u++) {
			units[u][9] = 0;
		}
	}

	/**
	 * Refills points, the free shot and the computer's action counter for the side to move.
	 * turnMode 0 means terminators. Undo does not cross turns.
	 */
	public static void startTurn() {
		for (int u = 0; u < units.length; u++) {
			if (units[u][0] != 0 && isSide(u, MissionGame.turnMode == 0)) {
				units[u][8] = fullPoints(units[u][0]);
				units[u][11] = 0;
				units[u][13] = 0;
			}
		}
		undoUnit = -1;
	}

	// ---------------------------------------------------------------- action points

	private static int cost(int u, int action) {
		// In the prologue every action is free.
		if (MissionGame.isPrologue) {
			return 0;
		}
		// The row is chosen by type minus one: 0 terminator, 1 genestealer, 2 blip.
		int base = COSTS[units[u][0] - 1][action];
		// The free shot earned by a forward or backward step costs nothing on every difficulty.
		if (action == SHOOT && units[u][11] == 1) {
			return 0;
		}
		// Example: a reload with base 4 costs 1 here.
		if (GameStateRouter.difficulty == 0) {
			// easy: every action costs 1, turning nothing
			return (action == TURN || action == TURN_ABOUT) ? 0 : Math.min(base, 1);
		}
		return base;
	}

	private static boolean canPay(int u, int action) {
		// Example: cost 2 with 1 point left gives a shortfall of 1. That is allowed only for a
		// terminator in command point mode with at least 1 command point.
		int shortfall = cost(u, action) - units[u][8];
		return shortfall <= 0 || (units[u][0] == 1 && commandPointsMode && shortfall <= commandPoints);
	}

	// pays for an action, or refuses it with message 0
	private static boolean pay(int u, int action) {
		if (!canPay(u, action)) {
			MissionGame.showMessage(0);
			return false;
		}
		int c = cost(u, action);
		// The shortfall comes from command points. Example: cost 2, 1 point, 3 command points
		// leaves 0 points and 2 command points.
		if (c > units[u][8]) {
			commandPoints -= c - units[u][8];
			units[u][8] = 0;
		} else {
			units[u][8] -= c;
		}
		// a step keeps the next shot free, any other action uses it up
		units[u][11] = 0;
		// Counted so computerAction can cap a unit's actions per turn.
		units[u][13]++;
		// Actions past TURN_ABOUT drop undo. Steps and turns keep the record that payKeepingUndo
		// has just made.
		if (action > TURN_ABOUT) {
			undoUnit = -1;
		}
		return true;
	}

	// ---------------------------------------------------------------- moving

	private static void keepUndo(int u) {
		// With more than one CAT, the last slot found is saved.
		undoUnit = u;
		System.arraycopy(units[u], 0, undoFields, 0, FIELDS);
		undoCommandPoints = commandPoints;
		undoCat = -1;
		for (int c = 0; c < units.length; c++) {
			if (units[c][0] == 4) {
				undoCat = c;
				undoCatX = units[c][1];
				undoCatY = units[c][2];
			}
		}
	}

	// a step or turn that can be paid replaces the undo record
	private static boolean payKeepingUndo(int u, int action) {
		// The record is replaced only when payment will succeed, so a refused action keeps the
		// earlier undo.
		if (canPay(u, action)) {
			keepUndo(u);
		}
		return pay(u, action);
	}

	/**
	 * Restores the whole row, including cell, facing and points, plus command points and the CAT's
	 * cell. Offsets are zeroed so the unit jumps back without a slide. Clearing the record allows
	 * only one level of undo.
	 */
	public static void handleShortcut() {
		if (undoUnit == -1 || moving) {
			return;
		}
		System.arraycopy(undoFields, 0, units[undoUnit], 0, FIELDS);
		units[undoUnit][5] = 0;
		units[undoUnit][6] = 0;
		commandPoints = undoCommandPoints;
		if (undoCat != -1 && units[undoCat][0] == 4) {
			units[undoCat][1] = undoCatX;
			units[undoCat][2] = undoCatY;
			units[undoCat][5] = 0;
			units[undoCat][6] = 0;
		}
		undoUnit = -1;
	}

	// the action that turns a unit to a facing: a turn about or a quarter turn
	private static int turnAction(int u, int facing) {
		// Example: facing 1 to 3 gives (3 - 1 + 4) % 4 = 2, a turn about. Facing 1 to 0 gives 3, a
		// quarter turn.
		return (facing - units[u][3] + 4) % 4 == 2 ? TURN_ABOUT : TURN;
	}

	private static boolean turn(int u, int facing) {
		// Turning to the current facing is refused at no cost.
		if (facing == units[u][3]) {
			return false;
		}
		if (!payKeepingUndo(u, turnAction(u, facing))) {
			return false;
		}
		units[u][3] = facing;
		return true;
	}

	// one step in direction d, forward, sideways or backward by the unit's facing
	private static boolean step(int u, int d) {
		// d is a screen direction, and the cost depends on how it relates to the facing.
		int x = units[u][1] + DX[d];
		int y = units[u][2] + DY[d];
		if (!isFree(x, y)) {
			MissionGame.showMessage(3);
			return false;
		}
		// Example: facing 1 and d 3 gives way 2, a backward step; facing 0 and d 1 gives way 1, a
		// sideways step.
		int way = (d - units[u][3] + 4) % 4;
		int action = way == 0 ? STEP : (way == 2 ? STEP_BACK : STEP_SIDE);
		if (!payKeepingUndo(u, action)) {
			return false;
		}
		// Set after pay, because pay clears the free-shot flag.
		if (action != STEP_SIDE) {
			units[u][11] = 1;
		}
		// The old cell is saved before the move so a following CAT can take it.
		int fromX = units[u][1];
		int fromY = units[u][2];
		placeAt(u, x, y);
		if (units[u][0] == 1) {
			moveCat(u, fromX, fromY);
			// Undo is dropped because the escaped unit's slot is already empty.
			if (MissionGame.tileMap[y][x] == 10 && MissionGame.missionParams[1] > 0) {
				// escaped through an exit
				remove(u);
				MissionGame.killTally += 1;
				undoUnit = -1;
			}
		}
		afterAction(u);
		return true;
	}

	private static void placeAt(int u, int x, int y) {
		// The offset starts at old cell minus new cell, so drawing begins at the old cell.
		// Example: stepping right gives -40, which update brings back to 0 in five frames of 8 px.
		units[u][5] = (units[u][1] - x) * TileMap.tileWidth;
		units[u][6] = (units[u][2] - y) * TileMap.tileHeight;
		units[u][1] = x;
		units[u][2] = y;
		moving = true;
	}

	// the CAT joins a terminator next to it, then follows it into the cell it leaves
	private static void moveCat(int u, int fromX, int fromY) {
		for (int c = 0; c < units.length; c++) {
			if (units[c][0] != 4) {
				continue;
			}
			// Field 12 holds leader + 1, so 0 becomes -1, meaning no leader.
			int leader = units[c][12] - 1;
			if (leader == u) {
				placeAt(c, fromX, fromY);
				if (MissionGame.tileMap[fromY][fromX] == 10) {
					remove(c);
					MissionGame.rescueCount += 1;
					undoUnit = -1;
				}
			} else if ((leader == -1 || units[leader][0] != 1) && nextTo(c, u)) {
				units[c][12] = u + 1;
			}
		}
	}

	// the eight cells around a unit
	private static boolean nextTo(int a, int b) {
		// Includes the same cell; uses Chebyshev distance 1.
		return Math.abs(units[a][1] - units[b][1]) <= 1 && Math.abs(units[a][2] - units[b][2]) <= 1;
	}

	// after every step or action: blips in sight are revealed, overwatch answers side 1
	private static void afterAction(int u) {
		// Only genestealer actions trigger overwatch. The first terminator in slot order that is
		// on overwatch, not jammed and able to see the mover takes the shot, and runAutoAction
		// fires it later.
		updateBlips();
		if (units[u][0] != 2) {
			return;
		}
		for (int t = 0; t < units.length; t++) {
			if (units[t][0] == 1 && units[t][9] == 1 && units[t][14] == 0 && sees(t, units[u][1], units[u][2])) {
				autoPlaying = true;
				autoPhase = 0;
				autoTimer = 0;
				autoUnit = t;
				reactionTarget = u;
				return;
			}
		}
	}

	private static int facingCellX(int u) {
		return units[u][1] + DX[units[u][3]];
	}

	private static int facingCellY(int u) {
		return units[u][2] + DY[units[u][3]];
	}

	// opens or closes the door or hatch in front
	private static boolean useDoor(int u) {
		int x = facingCellX(u);
		int y = facingCellY(u);
		if (!inMap(x, y)) {
			return false;
		}
		int cell = MissionGame.tileMap[y][x];
		// The hatch is cell 11 at the mission door; doors are 6 or 8 when open and 7 when closed.
		boolean hatch = isHatch(x, y) && cell == 11;
		if (!hatch && cell != 6 && cell != 7 && cell != 8) {
			return false;
		}
		// Closing an open door or an open hatch needs its cell clear of units and flames. Opening
		// a closed door or closed hatch skips that check.
		if (cell != 7 && !(hatch && !MissionGame.exitOpen) && (unitAt(x, y) != -1 || flameAt(x, y))) {
			MissionGame.showMessage(3);
			return false;
		}
		if (!pay(u, DOOR)) {
			return false;
		}
		if (hatch) {
			MissionGame.exitOpen = !MissionGame.exitOpen;
		} else if (cell == 7) {
			MissionGame.tileMap[y][x] = 6;
			// Frames 5/6 and 7/8 are two closed/open door pairs, so the drawn frame keeps its pair
			// when a door opens or closes.
			TileMap.tiles[x][y] = TileMap.tiles[x][y] == 5 ? 6 : 8;
		} else {
			MissionGame.tileMap[y][x] = 7;
			TileMap.tiles[x][y] = TileMap.tiles[x][y] == 6 ? 5 : 7;
		}
		GameMain.playSfx(4);
		afterAction(u);
		return true;
	}

	/**
	 * With auto set, the computer picks the action. Otherwise one key acts per call, in the order
	 * arrows, 1, 3, 7 or 9, fire. All keys are cleared even when the action is refused, so one
	 * press acts at most once.
	 */
	public static boolean updateUnit(int u, boolean auto) {
		if (u == -1 || units[u][0] == 0) {
			return false;
		}
		if (auto) {
			return computerAction(u);
		}
		if (moving) {
			return false;
		}
		// screen directions: up, right, down, left
		int d = -1;
		if (GameMain.upPressed) {
			d = 0;
		} else if (GameMain.rightPressed) {
			d = 1;
		} else if (GameMain.downPressed) {
			d = 2;
		} else if (GameMain.leftPressed) {
			d = 3;
		}
		int facing = units[u][3];
		boolean acted = false;
		if (d != -1) {
			acted = step(u, d);
		} else if (GameMain.num1Pressed) {
			// 1 turns left, 3 turns right, and 7 or 9 turns about.
			acted = turn(u, (facing + 3) % 4);
		} else if (GameMain.num3Pressed) {
			acted = turn(u, (facing + 1) % 4);
		} else if (GameMain.num7Pressed || GameMain.num9Pressed) {
			acted = turn(u, (facing + 2) % 4);
		} else if (GameMain.firePressed) {
			acted = useDoor(u);
		}
		GameMain.upPressed = GameMain.rightPressed = GameMain.downPressed = GameMain.leftPressed = false;
		GameMain.num1Pressed = GameMain.num3Pressed = GameMain.num7Pressed = GameMain.num9Pressed = false;
		GameMain.firePressed = false;
		return acted;
	}

	// ---------------------------------------------------------------- blips

	public static void updateBlips() {
		// A blip that any terminator can see is revealed as forced.
		for (int b = 0; b < units.length; b++) {
			if (units[b][0] != 3) {
				continue;
			}
			for (int t = 0; t < units.length; t++) {
				if (units[t][0] == 1 && sees(t, units[b][1], units[b][2])) {
					reveal(b, false);
					break;
				}
			}
		}
	}

	public static void reveal(int u, boolean voluntary) {
		if (u == -1 || units[u][0] != 3) {
			return;
		}
		// A blip's field 4 is how many genestealers appear, at most 9.
		int count = units[u][4];
		int x = units[u][1];
		int y = units[u][2];
		// A voluntary reveal passes the blip's remaining points to each genestealer; a forced one
		// gives 0.
		int points = voluntary ? units[u][8] : 0;
		int facing = units[u][3];
		remove(u);
		if (!voluntary) {
			undoUnit = -1;
			MissionGame.showMessage(5);
		}
		for (int n = 0; n < 9 && count > 0; n++) {
			// the blip's own cell first, then its free neighbours
			int cx = x + AROUND_X[n];
			int cy = y + AROUND_Y[n];
			// The centre cell skips isFree, so only neighbours must be free. Fewer genestealers
			// appear when neighbours are blocked, and each takes the blip's facing.
			if ((n == 0 || isFree(cx, cy)) && spawn(2, cx, cy, facing, new int[] { 0 })) {
				units[unitAt(cx, cy)][8] = points;
				count--;
			}
		}
	}

	// ---------------------------------------------------------------- sight and combat

	// a cell that blocks sight: walls, closed doors, the console and the closed hatch
	private static boolean blocksSight(int x, int y) {
		// Cells 0 and 7 block sight, and cell 11 blocks unless it is the open hatch.
		int cell = MissionGame.tileMap[y][x];
		if (cell == 11) {
			return !(MissionGame.exitOpen && isHatch(x, y));
		}
		return cell == 0 || cell == 7;
	}

	/**
	 * Line of sight from centre to centre: no blocking cell and no unit between the two cells.
	 */
	public static boolean lineOfSight(int x0, int y0, int x1, int y1) {
		// Samples four points per cell along the longer axis and skips the two end cells. Example:
		// (0,0) to (2,1) gives 8 steps, and i = 4 samples cell (1,1). The same cell gives 0 steps
		// and always sees.
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) * 4;
		for (int i = 1; i < steps; i++) {
			// cell centres in 1/2 cell units, sampled along the line
			int px = ((x0 * 2 + 1) * steps + (x1 - x0) * 2 * i) / (2 * steps);
			int py = ((y0 * 2 + 1) * steps + (y1 - y0) * 2 * i) / (2 * steps);
			if ((px == x0 && py == y0) || (px == x1 && py == y1)) {
				continue;
			}
			if (blocksSight(px, py) || unitAt(px, py) != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The 90 degree cone ahead: forward distance at least the sideways distance.
	 */
	public static boolean inFrontArc(int u, int x, int y) {
		// forward projects the offset onto the facing and sideways is the perpendicular part.
		// Example: facing up, target 1 right and 2 up gives forward 2 and sideways 1, so the
		// target is inside the cone. Diagonals are on the edge and count; the unit's own cell
		// never does.
		int dx = x - units[u][1];
		int dy = y - units[u][2];
		int forward = dx * DX[units[u][3]] + dy * DY[units[u][3]];
		int sideways = Math.abs(dx * DY[units[u][3]] - dy * DX[units[u][3]]);
		return forward > 0 && forward >= sideways;
	}

	private static boolean sees(int u, int x, int y) {
		return inFrontArc(u, x, y) && lineOfSight(units[u][1], units[u][2], x, y);
	}

	private static boolean isEnemy(int a, int t) {
		// Only terminators and genestealers are enemies; blips and CATs never are.
		return (units[a][0] == 1 && units[t][0] == 2) || (units[a][0] == 2 && units[t][0] == 1);
	}

	private static boolean canShoot(int a) {
		// Flamers and jammed terminators cannot shoot.
		return units[a][0] == 1 && units[a][25] != 1 && units[a][14] == 0 && canPay(a, SHOOT);
	}

	public static boolean canAttack(int a, int t, boolean ranged) {
		if (a == -1 || t == -1 || !isEnemy(a, t)) {
			return false;
		}
		if (ranged) {
			return canShoot(a) && sees(a, units[t][1], units[t][2]);
		}
		// Melee needs the target in the cell the attacker faces.
		return facingCellX(a) == units[t][1] && facingCellY(a) == units[t][2] && canPay(a, MELEE);
	}

	private static int die() {
		return GameMain.randomInt(6) + 1;
	}

	// a close combat roll: the terminator one die (+1 for the sergeant), the genestealer the best of three
	private static int closeRoll(int u) {
		if (units[u][0] == 1) {
			return die() + (units[u][4] == 1 ? 1 : 0);
		}
		return Math.max(die(), Math.max(die(), die()));
	}

	private static void fight(int u, int sequence) {
		// 14 frames of the given animation sequence, restarted from frame 0.
		units[u][15] = 14;
		units[u][16] = sequence;
		units[u][7] = 0;
	}

	private static int centre(int cell) {
		return cell * TileMap.tileWidth + (TileMap.tileWidth >> 1);
	}

	private static void kill(int t, int by) {
		GameMain.particles.emit(GameMain.fxExplosion, centre(units[t][1]), centre(units[t][2]));
		if (units[t][0] == 1) {
			GameMain.playSfx(3);
		} else {
			GameMain.playSfx(2);
			if (by != -1 && units[by][0] == 1) {
				MissionGame.killCount += 1;
			}
		}
		remove(t);
	}

	/**
	 * Returns -2 when the action can't be paid, the slot killed, or -1 when nobody dies.
	 */
	public static int attack(int a, int t, boolean ranged) {
		if (!pay(a, ranged ? SHOOT : MELEE)) {
			return -2;
		}
		int killed = -1;
		if (ranged) {
			MissionGame.didShoot = true;
			fight(a, 1);
			GameMain.playSfx(0);
			GameMain.particles.emit(GameMain.fxBeam, centre(units[t][1]), centre(units[t][2]));
			// The non-short-circuit operator rolls both dice, so a 6 on either one kills.
			if (die() == 6 | die() == 6) {
				killed = t;
			}
		} else {
			if (units[a][0] != 1) {
				MissionGame.didSpecial = true;
			}
			fight(a, units[a][0] == 1 ? 2 : 1);
			GameMain.playSfx(1);
			GameMain.particles.emit(GameMain.fxFlash, centre(units[t][1]), centre(units[t][2]));
			int attackRoll = closeRoll(a);
			int defendRoll = closeRoll(t);
			// a defender that doesn't face its attacker can't kill it
			boolean defenderFaces = facingCellX(t) == units[a][1] && facingCellY(t) == units[a][2];
			if (attackRoll > defendRoll) {
				killed = t;
			} else if (defendRoll > attackRoll && defenderFaces) {
				killed = a;
			}
		}
		if (killed != -1) {
			// The kill is credited to the other party of the fight.
			kill(killed, killed == t ? a : t);
		}
		// A dead attacker gets no afterAction.
		if (killed != a) {
			afterAction(a);
		}
		return killed;
	}

	/**
	 * Only closed doors, code 7, can be attacked. With doIt false it only tests and pays nothing.
	 */
	public static boolean attackCell(int a, int x, int y, boolean ranged, boolean doIt) {
		if (a == -1 || !inMap(x, y) || MissionGame.tileMap[y][x] != 7) {
			return false;
		}
		boolean can = ranged ? canShoot(a) && sees(a, x, y)
				: facingCellX(a) == x && facingCellY(a) == y && units[a][0] != 3 && canPay(a, MELEE);
		if (!can || !doIt) {
			return can;
		}
		pay(a, ranged ? SHOOT : MELEE);
		GameMain.playSfx(ranged ? 0 : 1);
		GameMain.particles.emit(GameMain.fxSpark, centre(x), centre(y));
		boolean broken;
		if (ranged) {
			MissionGame.didShoot = true;
			broken = die() == 6 | die() == 6;
		} else {
			// Needs 6 or more: a plain terminator needs a 6, a sergeant a 5 (plus 1).
			broken = closeRoll(a) >= 6;
		}
		if (broken) {
			// The broken door becomes floor code 1 for the rules and frame 9 for drawing.
			MissionGame.tileMap[y][x] = 1;
			TileMap.tiles[x][y] = 9;
			brokenDoors[brokenDoorCount][0] = x;
			brokenDoors[brokenDoorCount][1] = y;
			brokenDoorCount++;
			GameMain.playSfx(4);
		}
		afterAction(a);
		return true;
	}

	public static boolean guard(int u) {
		// Flamers and jammed terminators cannot go on overwatch.
		if (units[u][0] != 1 || units[u][25] == 1 || units[u][14] == 1 || !pay(u, GUARD)) {
			return false;
		}
		units[u][9] = 1;
		return true;
	}

	public static boolean toggleDoor(int u) {
		// Clears the jam flag in field 14, paying the UNJAM cost.
		if (units[u][14] != 1 || !pay(u, UNJAM)) {
			return false;
		}
		units[u][14] = 0;
		return true;
	}

	public static void unjam(int u) {
		// Refills a flamer's fuel to 6, paying the RELOAD cost.
		if (u != -1 && units[u][25] == 1 && pay(u, RELOAD)) {
			units[u][10] = 6;
		}
	}

	public static boolean canFlame(int u, boolean quiet) {
		if (units[u][25] == 1 && units[u][10] > 0 && canPay(u, FLAME)) {
			return true;
		}
		if (!quiet) {
			// Message 7 when the flamer is out of fuel, otherwise message 0 for missing points.
			MissionGame.showMessage(units[u][25] == 1 && units[u][10] <= 0 ? 7 : 0);
		}
		return false;
	}

	public static boolean canFlameAt(int u, int x, int y) {
		// Up to 12 cells on each axis, on a standable cell the unit can see.
		return canStand(x, y) && Math.abs(x - units[u][1]) <= 12 && Math.abs(y - units[u][2]) <= 12 && sees(u, x, y);
	}

	/**
	 * Pays and spends one fuel. The burst itself is a separate fireFlamer call.
	 */
	public static boolean aimFlamer(int u, boolean quiet, int x, int y) {
		if (!canFlame(u, quiet) || !canFlameAt(u, x, y) || !pay(u, FLAME)) {
			return false;
		}
		units[u][10]--;
		return true;
	}

	public static void fireFlamer(int u, int x, int y) {
		fight(u, 1);
		GameMain.playSfx(0);
		GameMain.particles.emit(GameMain.fxFire, centre(x), centre(y));
		int t;
		// unitAt returns one unit at a time, so the loop kills every unit in the cell.
		while ((t = unitAt(x, y)) != -1) {
			kill(t, u);
		}
		for (int f = 0; f < flames.length; f++) {
			// The flame takes the first free slot; with none free, no flame is left.
			if (flames[f][0] == 0) {
				flames[f][0] = x;
				flames[f][1] = y;
				flames[f][2] = 1;
				break;
			}
		}
		if (MissionGame.reinforcements != null) {
			for (int r = 0; r < MissionGame.reinforcements.length; r++) {
				if (MissionGame.reinforcements[r][0] == x && MissionGame.reinforcements[r][1] == y) {
					// Reinforcement entries at the burnt cell are cleared by setting x to 0.
					MissionGame.reinforcements[r][0] = 0;
				}
			}
		}
		afterAction(u);
	}

	/**
	 * The reaction shot of autoUnit at the genestealer that set it off; a double jams the bolter.
	 */
	public static void runAutoAction() {
		int t = reactionTarget;
		// Either unit may have changed since overwatch set off, so both types are checked again.
		// No points are paid.
		if (autoUnit == -1 || units[autoUnit][0] != 1 || t == -1 || units[t][0] != 2) {
			return;
		}
		fight(autoUnit, 1);
		GameMain.playSfx(0);
		GameMain.particles.emit(GameMain.fxBeam, centre(units[t][1]), centre(units[t][2]));
		int first = die();
		int second = die();
		if (first == 6 || second == 6) {
			kill(t, autoUnit);
		}
		// Example: 3 and 3 jam without a kill; 6 and 6 kill and jam.
		if (first == second) {
			units[autoUnit][14] = 1;
			MissionGame.showMessage(6);
		}
	}

	// ---------------------------------------------------------------- the computer player

	/**
	 * The first step, as a direction, on the shortest path to a goal cell, counting closed doors
	 * open; -1 when no goal can be reached.
	 */
	private static int pathToGoal(int u) {
		int sx = units[u][1];
		int sy = units[u][2];
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				firstStep[x][y] = -1;
			}
		}
		int head = 0;
		int tail = 0;
		queue[tail++] = sx * 64 + sy;
		firstStep[sx][sy] = 4;
		while (head < tail) {
			int x = queue[head] / 64;
			int y = queue[head++] % 64;
			// The goal test comes on dequeue, so a unit already on a goal gets 4, which advance
			// never receives.
			if (goal[x][y]) {
				return firstStep[x][y];
			}
			for (int d = 0; d < 4; d++) {
				int nx = x + DX[d];
				int ny = y + DY[d];
				if (!inMap(nx, ny) || firstStep[nx][ny] != -1) {
					continue;
				}
				// Closed doors count as passable so a path can lead through them; advance opens
				// them when it reaches one.
				boolean open = canStand(nx, ny) || MissionGame.tileMap[ny][nx] == 7;
				// Goal cells are queued even when occupied, so a path can end at an enemy or a
				// blip.
				if (goal[nx][ny] || (open && unitAt(nx, ny) == -1 && !flameAt(nx, ny))) {
					// Neighbours of the start record their own direction; every later cell
					// inherits its parent's first direction.
					firstStep[nx][ny] = firstStep[x][y] == 4 ? d : firstStep[x][y];
					queue[tail++] = nx * 64 + ny;
				}
			}
		}
		return -1;
	}

	private static void clearGoals() {
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				goal[x][y] = false;
			}
		}
	}

	private static boolean markUnits(int type) {
		boolean any = false;
		for (int t = 0; t < units.length; t++) {
			// Asking for genestealers also marks blips.
			if (units[t][0] == type || (type == 2 && units[t][0] == 3)) {
				goal[units[t][1]][units[t][2]] = true;
				any = true;
			}
		}
		return any;
	}

	// turns toward direction d, opens a closed door there, or steps there
	private static boolean advance(int u, int d) {
		// Non-blips first turn toward d at turn cost; a blip just takes the new facing.
		if (units[u][0] != 3 && units[u][3] != d) {
			return canPay(u, turnAction(u, d)) && turn(u, d);
		}
		units[u][3] = d;
		int x = units[u][1] + DX[d];
		int y = units[u][2] + DY[d];
		if (MissionGame.tileMap[y][x] == 7) {
			// canPay runs before each action, so a refusal shows no message.
			return canPay(u, DOOR) && useDoor(u);
		}
		return isFree(x, y) && canPay(u, STEP) && step(u, d);
	}

	private static boolean computerAction(int u) {
		// a turn's actions are bounded, so free turns can never loop
		if (units[u][13] > 20 || moving) {
			return false;
		}
		int type = units[u][0];
		clearGoals();
		if (type == 2 || type == 3) {
			// Only the first adjacent terminator in direction order counts: a blip reveals itself,
			// a genestealer attacks if it faces it and otherwise turns toward it.
			for (int d = 0; d < 4; d++) {
				int t = unitAt(units[u][1] + DX[d], units[u][2] + DY[d]);
				if (t == -1 || units[t][0] != 1) {
					continue;
				}
				if (type == 3) {
					reveal(u, true);
					return true;
				}
				if (d == units[u][3]) {
					return canAttack(u, t, false) && attack(u, t, false) != -2;
				}
				return canPay(u, turnAction(u, d)) && turn(u, d);
			}
			// With no terminators left, the unit does nothing.
			if (!markUnits(1)) {
				return false;
			}
		} else if (type == 1) {
			int[][] targets = MissionGame.reinforcements;
			// Terminator priorities: shoot a visible enemy, clear a jam, burn a reinforcement
			// cell, then move toward a goal.
			for (int t = 0; t < units.length; t++) {
				if (canAttack(u, t, true)) {
					return attack(u, t, true) != -2;
				}
			}
			if (units[u][14] == 1 && canPay(u, UNJAM)) {
				return toggleDoor(u);
			}
			if (units[u][25] == 1 && targets != null) {
				for (int r = 0; r < targets.length; r++) {
					if (targets[r][0] != 0 && aimFlamer(u, true, targets[r][0], targets[r][1])) {
						fireFlamer(u, targets[r][0], targets[r][1]);
						return true;
					}
				}
			}
			// The last CAT slot wins.
			int cat = -1;
			for (int c = 0; c < units.length; c++) {
				if (units[c][0] == 4) {
					cat = c;
				}
			}
			// the CAT joins a terminator that stands next to it
			if (cat != -1 && units[cat][12] == 0 && nextTo(cat, u)) {
				units[cat][12] = u + 1;
			}
			// Exits are the goal when the mission has exits or this unit leads the CAT; otherwise
			// a free CAT, reinforcement cells for a flamer, the first friendly position if empty
			// or already held by this unit, and finally genestealers and blips.
			if (MissionGame.missionParams[1] > 0 || (cat != -1 && units[cat][12] == u + 1)) {
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 64; y++) {
						goal[x][y] = MissionGame.tileMap[y][x] == 10;
					}
				}
			} else if (MissionGame.missionParams[3] > 0 && cat != -1 && units[cat][12] == 0) {
				goal[units[cat][1]][units[cat][2]] = true;
			} else if (units[u][25] == 1 && targets != null) {
				for (int r = 0; r < targets.length; r++) {
					if (targets[r][0] != 0) {
						goal[targets[r][0]][targets[r][1]] = true;
					}
				}
			} else if (MissionGame.friendlyCount > 0 && (unitAt(MissionGame.friendlyPos[0][0], MissionGame.friendlyPos[0][1]) == -1
					|| unitAt(MissionGame.friendlyPos[0][0], MissionGame.friendlyPos[0][1]) == u)) {
				goal[MissionGame.friendlyPos[0][0]][MissionGame.friendlyPos[0][1]] = true;
			} else {
				markUnits(2);
			}
		}
		int d = pathToGoal(u);
		if (d >= 0 && d < 4 && advance(u, d)) {
			return true;
		}
		// nothing better to do: overwatch
		return type == 1 && units[u][9] == 0 && units[u][8] >= 2 && canShoot(u) && guard(u);
	}

	// ---------------------------------------------------------------- animation and drawing

	public static void update() {
		// moving is set again by any unit still sliding.
		moving = false;
		for (int u = 0; u < units.length; u++) {
			if (units[u][0] == 0) {
				continue;
			}
			units[u][7]++;
			for (int axis = 5; axis <= 6; axis++) {
				if (units[u][axis] != 0) {
					// Each offset moves up to 8 px a frame toward 0; -40 becomes -32, then -24,
					// and so on.
					units[u][axis] -= Math.max(-8, Math.min(8, units[u][axis]));
					moving = true;
				}
			}
			if (units[u][15] > 0) {
				units[u][15]--;
			}
		}
	}

	public static void draw(Graphics g) {
		for (int u = 0; u < units.length; u++) {
			if (units[u][0] == 0) {
				continue;
			}
			boolean stepping = units[u][5] != 0 || units[u][6] != 0;
			boolean fighting = units[u][15] > 0;
			AnimatedSprite sprite;
			// Sequence 0 is shown unless the fight animation is running.
			int sequence = fighting ? units[u][16] : 0;
			switch (units[u][0]) {
			case 1:
				sprite = (stepping || fighting) ? GameMain.soldierSprites[units[u][4]] : GameMain.standingSprites[units[u][4]];
				break;
			case 2:
				sprite = (stepping || fighting) ? GameMain.genestealerSprites : GameMain.genestealerStanding;
				break;
			case 3:
				sprite = GameMain.blipSprite;
				break;
			default:
				sprite = GameMain.catSprite;
			}
			// Sprites without sequences skip frame selection; the frame counter wraps modulo the
			// sequence length.
			if (sprite.sequences != null) {
				sprite.setSequence(sequence);
				sprite.setFrame(units[u][7] % sprite.sequences[sequence].length);
			}
			// The facing is passed as the transform mode.
			sprite.setTransformMode(units[u][3]);
			// Drawn at the cell centre plus the slide offset, minus the camera.
			sprite.draw(g, units[u][1] * TileMap.tileWidth + units[u][5] + (TileMap.tileWidth >> 1) - GameMain.cameraX,
					units[u][2] * TileMap.tileHeight + units[u][6] + (TileMap.tileHeight >> 1) - GameMain.cameraY);
		}
	}
}
