package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void noClosesTheDialogAndTheBrowserGoesOn() {
        Screen before = MainCanvas.getInstance().getCurrent();
        ExitManager.getInstance().requestExit();
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof InfoForm);
        Emulator.key(15);
        assertSame(before, MainCanvas.getInstance().getCurrent());
        // the dialog is built again for the next question
        ExitManager.getInstance().requestExit();
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof InfoForm);
        Emulator.key(15);
        assertSame(before, MainCanvas.getInstance().getCurrent());
    }

    private static byte[] searches(String first) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        for (int i = 0; i < 5; i++) {
            out.writeUTF(i == 0 ? first : "");
        }
        return bo.toByteArray();
    }

    /** Each record is written and read back by the pieces that the exit and the start use. */
    @Test
    public void recordsKeepWhatWasSaved() throws Exception {
        db store = db.getInstance();
        assertNull(store.load("Gorilla.None"));
        store.save("Gorilla.Test", new byte[] {1});
        store.save("Gorilla.Test", new byte[] {2});
        assertArrayEquals(new byte[] {2}, store.load("Gorilla.Test"));

        Library library = Library.getInstance();
        Collection folder = new Collection();
        folder.setId(library.nextCollectionId());
        folder.setName("Saved folder");
        library.addCollection(folder);
        store.save("Gorilla.Bookmark", library.toBytes());
        library.clearAll();
        library.readFrom(new ByteArrayInputStream(store.load("Gorilla.Bookmark")));
        assertEquals("Saved folder", library.getCollection(folder.getId()).getName());
        library.removeCollection(folder.getId());

        SearchScreen.loadHistory(searches("saved query"));
        store.save("Gorilla.OldSearch", SearchScreen.getHistoryBytes());
        SearchScreen.loadHistory(searches(""));
        SearchScreen.loadHistory(store.load("Gorilla.OldSearch"));
        assertArrayEquals(searches("saved query"), SearchScreen.getHistoryBytes());

        HistoryManager.getInstance().add("http://saved.example/");
        HistoryManager.getInstance().flush();
        assertTrue(Serializer.readHistory(store.load("Gorilla.History")).contains("http://saved.example/"));
        HistoryManager.getInstance().removeLast();

        int interval = PageSettings.interval;
        store.save("Gorilla.Settings", DeviceInfo.toBytes());
        PageSettings.interval = interval % 3 + 1;
        Config.loadSettings();
        assertEquals(interval, PageSettings.interval);

        CookieStore cookies = CookieStore.getInstance();
        cookies.store("saved.example", "sid=7; path=/");
        store.save("Gorilla.Cookies", cookies.toBytes());
        cookies.clear();
        cookies.load(store.load("Gorilla.Cookies"));
        assertEquals("sid=7", cookies.getHeader("saved.example"));

        AppState clipboard = AppState.getInstance();
        clipboard.addEntry("saved text");
        store.save("Gorilla.Clipboard", clipboard.toBytes());
        clipboard.remove("saved text");
        clipboard.load(store.load("Gorilla.Clipboard"));
        assertTrue(clipboard.indexOf("saved text") >= 0);
        clipboard.remove("saved text");
    }
}
