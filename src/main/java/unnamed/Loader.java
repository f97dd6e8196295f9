package unnamed;

/**
 * Load step 0: creates the tables that the mission code fills, before any sprite is loaded.
 */
public class Loader {
	public static void init() {
		TileMap.tiles = new int[64][64];
		Units.units = new int[30][Units.FIELDS];
		Units.flames = new int[20][3];
		Units.brokenDoors = new int[40][2];
	}
}
