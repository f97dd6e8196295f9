package unnamed;

import static org.junit.Assert.*;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 6: the quit screen; back returns to the menu, fire stores slot 0 and ends the MIDlet. */
public class QuitTest extends GameHarness {
    @Test
    public void quitConfirmsStoresAndEnds() throws Exception {
        startToMenu();
        press(UP);
        press(FIRE);
        assertEquals(200, MenuScreen.screenState);
        press(RIGHT_SOFT);
        assertEquals(0, MenuScreen.screenState);
        press(UP);
        press(FIRE);
        assertEquals(200, MenuScreen.screenState);
        MissionGame.gridPlayer[1][4] = 1;
        press(FIRE);
        assertFalse(GameView.running);
        RecordStore store = RecordStore.openRecordStore("SpaceHulkRMS0", false);
        assertEquals(1, store.getNumRecords());
        assertEquals("campaign progress stored", 1, store.getRecord(1)[4 + 4]);
        // the view's loop wakes, sees running cleared and quits through the MIDlet
        Thread view = GameView.thread;
        view.interrupt();
        view.join(5000);
        assertNull(SpaceHulkMidlet.instance);
    }
}
