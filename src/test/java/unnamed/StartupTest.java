/*
 * Checks the home page right after start: its address, the search field at index 0, the address
 * field at index 2, a bookmark folder as the last item, and a visible tab bar.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void homePageShowsFieldsAndBookmarkFolder() throws Exception {
        Page page = Emulator.page();
        assertEquals("#apps:1", page.getUrl());
        assertTrue(page.get(0) instanceof SearchScreen);
        assertEquals("search", ((SearchScreen) page.get(0)).getMode());
        assertEquals("to_url", ((SearchScreen) page.get(2)).getMode());
        FolderNode folder = (FolderNode) page.get(page.size() - 1);
        assertTrue(Emulator.text(folder).indexOf("SEclub") >= 0);
        assertTrue(App.getInstance().getTabBar().isVisible());
    }
}
