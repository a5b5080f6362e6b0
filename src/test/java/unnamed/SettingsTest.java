/*
 * Tests the settings window and network options: saving or abandoning the underline-links choice,
 * WAP proxy mode with gzip, and clearing cookies. The static fields of Config and PageSettings are
 * shared by all tests, so each test puts back what it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;


import net.dratek.gorilla.Main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @AfterClass
    public static void end() throws Exception {
        Emulator.open("#apps:1");
    }

    /** Opens the settings window as the menu does; its first choice (underline links) has the focus. */
    private static ChoiceNode openOnUnderline() {
        MenuHandler.getInstance().handleCommand("netSetting");
        return (ChoiceNode) MainCanvas.getInstance().getCurrent().getFocusedItem();
    }

    @Test
    public void saveStoresTheChoicesAndCloses() {
        // The flag is reset so the assert below proves that this save set it.
        Config.settingsChanged = false;
        ChoiceNode underline = openOnUnderline();
        assertEquals("Да", underline.getSelectedItem().getLabel());
        // Key 5 switches the focused choice and key 14 saves and closes the window. The second
        // round switches underlining back on for later tests.
        Emulator.key(5);
        Emulator.key(14);
        assertFalse(PageSettings.underlineLinks);
        assertTrue(Config.settingsChanged);
        assertFalse(underline.getScreen().isVisible());
        openOnUnderline();
        Emulator.key(5);
        Emulator.key(14);
        assertTrue(PageSettings.underlineLinks);
    }

    @Test
    public void backRestoresTheStoredValuesAndCloses() {
        ChoiceNode underline = openOnUnderline();
        // Key 2 changes only the shown choice. Key 15 then closes the window, leaves the stored
        // value as it was and resets the shown choice.
        Emulator.key(2);
        assertEquals("Нет", underline.getSelectedItem().getLabel());
        Emulator.key(15);
        assertTrue(PageSettings.underlineLinks);
        assertEquals("Да", underline.getSelectedItem().getLabel());
        assertNotSame(underline.getScreen(), MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void wapProxyModeGoesThroughTheProxyOfTheSettingsAndInflatesGzip() throws Exception {
        // without the JVM proxy, a foreign host is reached only through Config.proxy
        String jvmProxy = System.clearProperty("http.proxyHost");
        // Mode 1 sends the request through Config.proxy. The echoed X-Online-Host names the real
        // target, and Accept-Encoding shows gzip was asked for; readable text means the reply was
        // inflated.
        Config.networkMode = 1;
        Config.optimizePages = true;
        try {
            Emulator.open("http://site.example/wap");
            String text = Emulator.text(Emulator.page());
            assertTrue(text, text.indexOf("X-Online-Host=site.example") >= 0);
            assertTrue(text, text.indexOf("Accept-Encoding=gzip") >= 0);
        } finally {
            System.setProperty("http.proxyHost", jvmProxy);
            Config.networkMode = 0;
            Config.optimizePages = false;
        }
    }

    @Test
    public void clearedCookieIsNoLongerSent() throws Exception {
        Emulator.open(Emulator.url("/setcookie?name=kept&value=1"));
        Emulator.open(Emulator.url("/cookies"));
        assertTrue(Emulator.text(Emulator.page()).indexOf("kept=1") >= 0);
        // The command shows an alert, so MainCanvas is made current again before the next page
        // opens.
        MenuHandler.getInstance().handleCommand("cleanCookie");
        assertEquals("Cookie очищены", Emulator.alert().getString());
        Main.display.setCurrent(MainCanvas.getInstance());
        Emulator.open(Emulator.url("/cookies"));
        assertTrue(Emulator.text(Emulator.page()).indexOf("no cookies") >= 0);
    }
}
