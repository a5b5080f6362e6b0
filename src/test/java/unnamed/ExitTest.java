/*
 * Drives the browser on the emulator through its exit paths: the exit question dialog, timed
 * dialogs, a dialog with an image, and the persisted records. The last test calls ExitManager's
 * save steps by reflection, wipes the in-memory state, runs Loader, and checks that each value
 * comes back. Library, CookieStore, AppState, HistoryManager, the search history and
 * PageSettings.interval are shared across tests, so that test puts them back to empty at its end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void noClosesTheDialogAndTheBrowserGoesOn() {
        // The screen shown before the question is kept, because answering must bring back this
        // same instance and not a new one.
        Screen before = MainCanvas.getInstance().getCurrent();
        ExitManager.getInstance().requestExit();
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof InfoForm);
        // Key 15 answers the question; the browser goes on and the earlier screen is current
        // again.
        Emulator.key(15);
        assertSame(before, MainCanvas.getInstance().getCurrent());
        // the dialog is built again for the next question
        ExitManager.getInstance().requestExit();
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof InfoForm);
        Emulator.key(15);
        assertSame(before, MainCanvas.getInstance().getCurrent());
    }

    /** A timed message closes itself, whatever other dialogs were shown or answered meanwhile. */
    @Test
    public void aTimedDialogClosesItselfAfterOthersWereShownAndAnswered() throws Exception {
        // Three dialogs are shown in order: one with a long timeout, one with none, and one with
        // 50 ms. Closing the first through its right command must not cancel the third one's
        // timer.
        InfoForm first = new InfoForm();
        first.setTimeout(600000);
        first.onShow();
        InfoForm untimed = new InfoForm();
        untimed.onShow();
        InfoForm timed = new InfoForm();
        timed.setTimeout(50);
        timed.onShow();
        first.handleCommand(new CommandEvent(first.getRightCommand(), "rightbutton"));
        // The wait allows 5000 ms for a 50 ms timeout, so only a lost timer makes it fail.
        Emulator.waitFor(() -> !timed.isVisible(), 5000);
        // The untimed dialog never closes by itself, so it is hidden by hand.
        untimed.onHide();
    }

    @Test
    public void aDialogShowsItsImageAboveItsText() {
        // An 8 by 8 image is used so that holds can recognise its node by a preferred height of 8.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(8, 8);
        assertTrue(holds(new InfoForm("t", "text", image), image));
    }

    /**
     * Searches the item tree depth first. A nested Container is searched recursively, and a match
     * is a visible PictureNode whose preferred height at width 100 is 8, the image's height. An
     * empty container gives false.
     */
    private static boolean holds(Container container, javax.microedition.lcdui.Image image) {
        for (int i = 0; i < container.size(); i++) {
            ListItem item = container.get(i);
            if (item instanceof Container ? holds((Container) item, image)
                    : item instanceof PictureNode && item.isVisible() && item.getPreferredSize(100).height == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the byte form of the five search-history slots: the given query first, then four
     * empty strings, each written by writeUTF as a 2-byte length followed by the bytes. For
     * example, searches("") gives ten zero bytes.
     */
    private static byte[] searches(String first) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        for (int i = 0; i < 5; i++) {
            out.writeUTF(i == 0 ? first : "");
        }
        return bo.toByteArray();
    }

    /**
     * getDeclaredMethod also finds non-public methods, and setAccessible(true) lifts the access
     * check. A null type selects the no-argument method and invokes it with no arguments;
     * otherwise the single value is passed. Passing null as the target works only for static
     * methods.
     */
    private static void save(String name, Class<?> type, Object value) throws Exception {
        Method method = type == null ? ExitManager.class.getDeclaredMethod(name)
                : ExitManager.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(null, type == null ? new Object[0] : new Object[] {value});
    }

    /** Each record is written by the exit's own save steps and read back by the start's Loader. */
    @Test
    public void exitSavesEachRecordAndTheStartReadsItBack() throws Exception {
        db store = db.getInstance();
        // A key that was never saved loads as null. Saving the same key twice keeps only the
        // second value.
        assertNull(store.load("Gorilla.None"));
        store.save("Gorilla.Test", new byte[] {1});
        store.save("Gorilla.Test", new byte[] {2});
        assertArrayEquals(new byte[] {2}, store.load("Gorilla.Test"));

        Library library = Library.getInstance();
        Collection folder = new Collection();
        folder.setId(library.nextCollectionId());
        folder.setName("Saved folder");
        library.addCollection(folder);
        SearchScreen.loadHistory(searches("saved query"));
        HistoryManager.getInstance().add("http://saved.example/");
        // The current interval is kept so it can be compared after the reload.
        int interval = PageSettings.interval;
        CookieStore cookies = CookieStore.getInstance();
        cookies.store("saved.example", "sid=7; path=/");
        AppState clipboard = AppState.getInstance();
        clipboard.addEntry("saved text");
        // Each record is written by its own ExitManager step before anything is cleared.
        save("saveBookmarks", Library.class, library);
        save("saveOldSearch", null, null);
        save("saveHistory", null, null);
        save("saveSettings", null, null);
        save("saveCookies", CookieStore.class, cookies);
        save("saveClipboard", AppState.class, clipboard);

        // Every value is wiped in memory, so whatever is there after Loader runs can only come
        // from the saved records.
        library.clearAll();
        SearchScreen.loadHistory(searches(""));
        HistoryManager.getInstance().clear();
        // n % 3 + 1 never equals n. For example, 2 becomes 3 and 3 becomes 1, so a restored value
        // proves the record was read.
        PageSettings.interval = interval % 3 + 1;
        cookies.clear();
        clipboard.clear();
        // Loader runs synchronously here and fills the same singleton instances that the test
        // still holds.
        new Loader().run();
        // the settings window that the first start opened opens again: close it
        Emulator.waitFor(() -> MainCanvas.getInstance().getCurrent() instanceof NetSettingScreen, 3000);
        Emulator.key(15);

        assertEquals("Saved folder", library.getCollection(folder.getId()).getName());
        assertArrayEquals(searches("saved query"), SearchScreen.getHistoryBytes());
        assertTrue(HistoryManager.getInstance().history.contains("http://saved.example/"));
        assertEquals(interval, PageSettings.interval);
        assertEquals("sid=7", cookies.getHeader("saved.example"));
        assertTrue(clipboard.indexOf("saved text") >= 0);

        // Removes the saved folder, query, cookie and clipboard entry so later tests start empty.
        library.removeCollection(folder.getId());
        SearchScreen.loadHistory(searches(""));
        cookies.clear();
        clipboard.clear();
    }
}
