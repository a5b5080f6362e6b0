/*
 * Tests the home-screen tab bar: stepping and wrapping with the left and right keys, scrolling
 * when the tabs are wider than the screen, inflating gzip data that carries a file name, and the
 * page snapshot kept when switching tabs. After each test the home page is opened again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The home-screen tabs. */
public class TabsTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @After
    public void home() throws Exception {
        Emulator.open("#apps:1");
    }

    private static boolean shows(String text) {
        return Emulator.text(Emulator.page()).indexOf(text) >= 0;
    }

    @Test
    public void leftAndRightKeysLoadEachTabAndWrap() throws Exception {
        Emulator.open("#apps:1");
        // Key 5 moves to the next tab and key 2 to the previous one. Right from tab 3 wraps to 1,
        // and left from 1 wraps to 3.
        Emulator.key(5);
        assertEquals("#apps:2", Emulator.page().getUrl());
        // tab 2's data is the compressed news.wml.gz
        assertTrue(shows("\u0418\u0442\u043e\u0433\u0438 \u0444\u0443\u0442\u0431\u043e\u043b\u044c\u043d\u043e\u0433\u043e \u0442\u0443\u0440\u0430"));
        Emulator.key(5);
        assertEquals("#apps:3", Emulator.page().getUrl());
        assertTrue(shows("\u0411\u044b\u0441\u0442\u0440\u044b\u0435 \u043a\u043b\u0430\u0432\u0438\u0448\u0438"));
        Emulator.key(5);
        assertEquals("#apps:1", Emulator.page().getUrl());
        assertTrue(Emulator.page().get(0) instanceof SearchScreen);
        Emulator.key(2);
        assertEquals("#apps:3", Emulator.page().getUrl());
    }

    @Test
    public void tabsThatDoNotFitScrollIntoViewAndBack() throws Exception {
        AppTabBar bar = App.getInstance().getTabBar();
        int shipped = bar.size();
        // Tabs are added up to id 8 so they no longer fit. The finally block removes only the
        // added ids, walking from the end so removeAt does not shift indexes still to be visited.
        for (int id = shipped + 1; id <= 8; id++) {
            TabItem tab = new TabItem();
            tab.id = id;
            bar.add(tab);
        }
        try {
            Emulator.open("#apps:1");
            // Left from tab 1 wraps to 8. Tab 8 must then fit within the canvas width, and tab 1
            // is scrolled out, so findTab returns null.
            Emulator.key(2);
            assertEquals("#apps:8", Emulator.page().getUrl());
            TabItem last = bar.findTab(8);
            assertTrue(last.getX() + last.getWidth() <= MainCanvas.getInstance().getWidth());
            assertNull(bar.findTab(1));
            // left from the first tab shown brings a hidden one back
            for (int i = 0; i < 4; i++) {
                Emulator.key(2);
            }
            // Four presses of left from tab 8 reach tab 4.
            assertEquals("#apps:4", Emulator.page().getUrl());
            // right past the last tab wraps to the first with all tabs back
            for (int i = 0; i < 5; i++) {
                Emulator.key(5);
            }
            assertEquals("#apps:1", Emulator.page().getUrl());
            // After wrapping, tab 1 is back at position 0.
            assertSame(bar.findTab(1), bar.get(0));
        } finally {
            for (int i = bar.size() - 1; i >= 0; i--) {
                if (((TabItem) bar.get(i)).id > shipped) {
                    bar.removeAt(i);
                }
            }
        }
    }

    @Test
    public void gzipWithNameAndLongDataInflates() throws Exception {
        StringBuffer text = new StringBuffer();
        // i * 7919 % 1000 gives varied numbers, for example 919 for i = 1 and 838 for i = 2, so
        // the 3000 of them make data longer than one buffer.
        for (int i = 0; i < 3000; i++) {
            text.append(i * 7919 % 1000).append(' ');
        }
        byte[] plain = text.toString().getBytes("UTF-8");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(plain);
        gzip.close();
        // set the FNAME flag and put a name between the header and the data
        byte[] z = zipped.toByteArray();
        // Byte 3 of a gzip header is the flag byte, and 8 sets the FNAME bit. The fixed header is
        // 10 bytes, so the zero-terminated name goes right after it.
        z[3] = 8;
        ByteArrayOutputStream named = new ByteArrayOutputStream();
        named.write(z, 0, 10);
        named.write("a.wml\0".getBytes("UTF-8"));
        named.write(z, 10, z.length - 10);

        // DecompressStream must skip the name and return exactly the original bytes.
        assertArrayEquals(plain, AppEntry.readAll(new DecompressStream(new ByteArrayInputStream(named.toByteArray()))));
    }

    @Test
    public void pressingAnotherTabSwitchesAndTheSavedTabRestoresItsSnapshot() throws Exception {
        AppEntry home = AppRegistry.getInstance().getAt(1);
        // The original data is kept and restored at the end for later tests.
        byte[] data = home.getData();
        home.setData("<wml><card><p>first</p></card></wml>".getBytes("UTF-8"), false);
        Emulator.open("#apps:1");
        AppTabBar bar = App.getInstance().getTabBar();
        // another tab snapshots the page, saves the active tab 1 and switches
        bar.onTabPressed(bar.findTab(2));
        assertEquals("#apps:2", Emulator.page().getUrl());
        // New data set after tab 1 was saved; below, only pressing tab 1 brings back the saved
        // page.
        home.setData("<wml><card><p>second</p></card></wml>".getBytes("UTF-8"), false);
        // the active tab moves on
        bar.onTabPressed(bar.findTab(2));
        assertEquals("#apps:3", Emulator.page().getUrl());
        // Key 5 from tab 3 wraps to tab 1 and loads the new data, while pressing tab 1 on the bar
        // restores the snapshot that still shows "first".
        Emulator.key(5);
        assertTrue(shows("second"));
        bar.onTabPressed(bar.findTab(1));
        assertTrue(shows("first"));
        home.setData(data, false);
    }
}
