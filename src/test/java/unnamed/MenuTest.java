/*
 * Drives menu commands on the emulator: going back, forward and refreshing through the menu and
 * MenuHandler, the history window, and the help page and a number-key shortcut. After each test
 * the home page "#apps:1" is opened again, so every test starts from the same page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @After
    public void home() throws Exception {
        Emulator.open("#apps:1");
    }

    @Test
    public void menuItemsRunTheirCommandsAndNavigateBackAndForward() throws Exception {
        Emulator.open(Emulator.url("/index.wml"));
        Emulator.open(Emulator.url("/page2.wml"));
        // Key 14 opens the Menu over page2.
        Emulator.key(14);
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof Menu);
        // Key 6 pressed twice and then fire choose the entry that goes back. The asserts show
        // index.wml loaded and the App screen current again.
        Emulator.key(6);
        Emulator.key(6);
        Emulator.key(8);
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/index.wml"), Emulator.page().getUrl());
        assertSame(App.getInstance(), MainCanvas.getInstance().getCurrent());

        MenuHandler.getInstance().handleCommand("forward");
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());

        // The first item is kept so the refresh can be shown to rebuild the page: index 0 must
        // then hold a different object.
        ListItem first = Emulator.page().get(0);
        MenuHandler.getInstance().handleCommand("refresh");
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
        assertNotSame(first, Emulator.page().get(0));

        // Key 15 on a page goes back, here from page2 to index.
        Emulator.key(15);
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/index.wml"), Emulator.page().getUrl());
    }

    @Test
    public void historyWindowListsAndOpensAnAddress() throws Exception {
        Emulator.open(Emulator.url("/page2.wml"));
        Emulator.open("#apps:1");
        MenuHandler.getInstance().handleCommand("history");
        Screen window = MainCanvas.getInstance().getCurrent();
        assertTrue(window instanceof HistoryScreen);
        // The focused entry is page2.wml even though "#apps:1" was opened after it.
        LinkNode newest = (LinkNode) window.getFocusedItem();
        assertEquals(Emulator.url("/page2.wml"), newest.getUrl());
        Emulator.key(8);
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
        assertSame(App.getInstance(), MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void helpPagesAndNumberKeysOpen() throws Exception {
        MenuHandler.getInstance().handleCommand("helpQuestion");
        assertEquals("#/wml/help.wml", Emulator.page().getUrl());
        assertTrue(Emulator.page().size() > 0);
        Emulator.open("#apps:1");
        // The key is given as the character '1'. On the home page it opens a fixed address.
        Emulator.key('1');
        Emulator.waitLoaded(null);
        assertEquals("http://www.seclub.org/", Emulator.page().getUrl());
    }
}
