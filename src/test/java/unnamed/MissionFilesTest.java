/*
 * Loads missions without the campaign screen, by setting the side flags, chapter and slot and
 * calling setState(0), then checks what the load left in MissionGame and Units. load asserts two
 * general rules: a mission has goal cells unless params 1 and 3 are both 0, and entry points
 * unless param 6 is 0. The test then checks squad sizes, flame targets, blips and the CAT for each
 * mission, plus single floor and tile values in particular maps.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The 17 mission files, each loaded through startMission as the campaign starts it. */
public class MissionFilesTest extends GameHarness {
    private static void load(int chapter, int slot, boolean terminators) {
        // isThisPlayer true with otherPlayer false loads the mission as the terminator player;
        // false and true loads it for the genestealer side.
        MissionGame.isThisPlayer = terminators;
        MissionGame.otherPlayer = !terminators;
        MissionGame.chapter = chapter;
        MissionGame.selectedSlot = slot;
        // State 0 is the mission state, which runs the load for the chapter and slot set above.
        GameMain.stateRouter.setState(0);
        String name = chapter + "_" + slot;
        assertTrue(name + " has its goals' cells", MissionGame.spawnCount > 0
                || (MissionGame.missionParams[1] == 0 && MissionGame.missionParams[3] == 0));
        assertTrue(name + " has entry points", MissionGame.startCount > 0 || MissionGame.missionParams[6] == 0);
    }

    private static boolean floor(int x, int y) {
        // tileMap is indexed row first, [y][x]; value 1 is floor.
        return MissionGame.tileMap[y][x] == 1;
    }

    @Test
    public void everyMissionLoads() throws Exception {
        startToMenu();
        newGame(1);
        // Indexed by slot, with index 0 unused: 0_1 has three terminators, 0_2 and 0_3 have two,
        // and param 1 must match the count; param 2 is 3 only for 0_2.
        int[] squads = { 0, 3, 2, 2 };
        for (int slot = 1; slot <= 3; slot++) {
            load(0, slot, true);
            assertEquals(squads[slot], count(1));
            assertEquals(squads[slot], MissionGame.missionParams[1]);
            assertEquals(slot == 2 ? 3 : 0, MissionGame.missionParams[2]);
        }
        // reinforcements holds the targets of 0_3, the last mission loaded by the loop.
        assertEquals("nine flame targets", 9, MissionGame.reinforcements.length);
        // Loaded for the genestealer side, 0_1 places no terminators and sets param 8 to 1, while
        // 0_2 keeps its three with param 6 at 3.
        load(0, 1, false);
        assertEquals(0, count(1));
        assertEquals(1, MissionGame.missionParams[8]);
        load(0, 2, false);
        assertEquals(3, count(1));
        assertEquals(3, MissionGame.missionParams[6]);
        for (int chapter = 1; chapter <= 2; chapter++) {
            for (int slot = 1; slot <= 6; slot++) {
                load(chapter, slot, true);
                // 1_5 holds ten terminators and every other mission in chapters 1 and 2 holds
                // five.
                assertEquals(chapter == 1 && slot == 5 ? 10 : 5, count(1));
                assertTrue("blips arrive", count(3) > 0);
                assertEquals(0, MissionGame.missionParams[8]);
                // The CAT (type 4) appears only where slot equals chapter + 2, which means 1_3 and
                // 2_4.
                assertEquals("the CAT", slot == chapter + 2 ? 1 : 0, count(4));
            }
        }
        load(1, 1, true);
        assertTrue(floor(13, 30) && floor(14, 30) && floor(15, 30));
        assertEquals(3, MissionGame.reinforcements.length);
        load(1, 2, true);
        assertEquals(30, MissionGame.missionParams[2]);
        load(1, 4, true);
        assertTrue(floor(17, 15) && floor(17, 26));
        load(1, 6, true);
        assertEquals(16, MissionGame.missionParams[4]);
        // Tile 11 at (29, 38) lies between floor cells at (28, 38) and (30, 38); 2_5 checks the
        // same pattern around (27, 9).
        assertEquals(11, MissionGame.tileMap[38][29]);
        assertTrue(floor(28, 38) && floor(30, 38));
        load(2, 1, true);
        assertTrue(floor(34, 21));
        assertEquals(11, MissionGame.tileMap[21][35]);
        load(2, 5, true);
        assertEquals(11, MissionGame.tileMap[9][27]);
        assertTrue(floor(26, 9) && floor(28, 9));
        load(2, 6, true);
        assertTrue(floor(34, 18) && floor(34, 24));
        assertEquals(12, MissionGame.missionParams[4]);
    }
}
