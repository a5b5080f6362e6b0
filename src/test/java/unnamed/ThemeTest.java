/*
 * Drives the colour-scheme menu through the emulator and checks the result by its effects. Each
 * test reads the stored theme index, opens the menu with focus(), presses keys, and asserts on
 * Themes.current, DeviceInfo.getThemeIndex(), DisplayState.nightMode or the focused item. Each
 * test ends by focusing the kept scheme again and pressing a key, because all tests share the one
 * emulator that start() launches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThemeTest {

    /**
     * Runs once for the whole class, so every test works on the same emulator state.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** Opens "Цветовые схемы" as the menu does and moves the focus from the kept scheme to index. */
    private static ThemeMenu focus(int index) {
        // The walk starts from the stored index, so the result depends on that value being current
        // when the menu opens.
        int from = DeviceInfo.getThemeIndex();
        MenuHandler.getInstance().handleCommand("displaySkin");
        // One key press per step toward index: from 2 to 0 presses key 1 twice, from 0 to 2
        // presses key 6 twice, and equal indexes press nothing.
        for (int i = from; i != index; i += index > from ? 1 : -1) {
            Emulator.key(index > from ? 6 : 1);
        }
        return ThemeMenu.getInstance();
    }

    @Test
    public void previewThenBackRestoresTheKeptScheme() {
        int kept = DeviceInfo.getThemeIndex();
        // other only has to differ from kept: 1 when kept is 0, otherwise 0, so at least two
        // schemes must exist.
        int other = kept == 0 ? 1 : 0;
        ThemeMenu menu = focus(other);
        // Focusing alone already makes the focused palette Themes.current, before any confirming
        // key.
        assertSame(Themes.palettes[other], Themes.current);
        Emulator.key(15);
        assertSame(Themes.palettes[kept], Themes.current);
        // Key 15 puts back the kept palette, leaves the stored index unchanged and leaves the menu
        // screen.
        assertEquals(kept, DeviceInfo.getThemeIndex());
        assertNotSame(menu, MainCanvas.getInstance().getCurrent());
        // opened again, the kept scheme is the checked and focused one
        TextRunNode box = (TextRunNode) focus(kept).getFocusedItem();
        assertEquals(Themes.names[kept], box.getText());
        assertTrue(box.checked);
        // Closes the reopened menu the same way, leaving the kept scheme in place.
        Emulator.key(15);
    }

    @Test
    public void okKeepsTheNewScheme() {
        int kept = DeviceInfo.getThemeIndex();
        int other = kept == 0 ? 1 : 0;
        focus(other);
        // Unlike key 15 above, key 14 stores the focused index, as the next two assertions show.
        Emulator.key(14);
        assertEquals(other, DeviceInfo.getThemeIndex());
        assertSame(Themes.palettes[other], Themes.current);
        // Switches back and stores the kept index so later tests start from it.
        focus(kept);
        Emulator.key(14);
        assertEquals(kept, DeviceInfo.getThemeIndex());
    }

    @Test
    public void nightSchemeTurnsNightModeOnAndAnotherOff() {
        int kept = DeviceInfo.getThemeIndex();
        // The test takes the last entry of Themes.names as the scheme that turns night mode on.
        focus(Themes.names.length - 1);
        Emulator.key(8);
        assertTrue(DisplayState.nightMode);
        focus(kept);
        Emulator.key(8);
        assertFalse(DisplayState.nightMode);
    }
}
