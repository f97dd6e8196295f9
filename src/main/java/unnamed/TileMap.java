package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The mission's floor: one frame of tileImage per cell, tiles[col][row] on a 64 x 64 grid.
 * Frames: 0 void, 1 floor, 2 start floor, 3 entry point, 4 exit, 5/7 closed door, 6/8 open door,
 * 9 broken door, 10-12 mission objects, 13-16 floor variants, 17-28 wall edges and corners.
 */
public class TileMap {
	public static int[][] tiles;
	public static Image tileImage;
	public static int tileWidth = 40;
	public static int tileHeight = 40;
	/**
	 * 16.16 factor from pixels to cells, rounded up so a cell's first pixel maps to that cell.
	 */
	public static int tileScale = (65536 + 39) / 40;
	/**
	 * Pixels past the right and bottom screen edge within which a marker is still drawn.
	 */
	public static int marginX = 16;
	public static int marginY = 16;

	private static int sheetColumns;

	public static void draw(Graphics g, int camX, int camY) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		if (tileImage == null) {
			return;
		}
		sheetColumns = tileImage.getWidth() / tileWidth;
		int firstCol = Math.max(0, camX / tileWidth);
		int firstRow = Math.max(0, camY / tileHeight);
		int lastCol = Math.min(tiles.length - 1, (camX + 176) / tileWidth);
		int lastRow = Math.min(tiles[0].length - 1, (camY + 220) / tileHeight);
		for (int col = firstCol; col <= lastCol; col++) {
			for (int row = firstRow; row <= lastRow; row++) {
				int frame = tiles[col][row];
				// frame 0 stays black
				if (frame == 0) {
					continue;
				}
				int x = col * tileWidth - camX;
				int y = row * tileHeight - camY;
				g.setClip(x, y, tileWidth, tileHeight);
				g.drawImage(tileImage, x - (frame % sheetColumns) * tileWidth, y - (frame / sheetColumns) * tileHeight,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, 176, 220);
	}
}
