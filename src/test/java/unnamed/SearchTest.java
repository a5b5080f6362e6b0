/*
 * Tests the home page fields: choosing an engine and encoding the query, refusing an empty query,
 * the five-entry history, and an address typed without a scheme. home runs before and after each
 * test: it resets the engine index to 0, makes MainCanvas current, waits for it, and reopens the
 * home page, because a test can leave a platform Form or TextBox showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.dratek.gorilla.Main;

public class SearchTest {

    /**
     * Label of the search command; commandAction is given a Command with this label to start a
     * search.
     */
    private static final String SEARCH = "\u041f\u043e\u0438\u0441\u043a";

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Before
    @After
    public void home() throws Exception {
        Config.engineIndex = 0;
        Main.display.setCurrent(MainCanvas.getInstance());
        Emulator.waitFor(() -> Main.display.getCurrent() == MainCanvas.getInstance(), 3000);
        Emulator.open("#apps:1");
    }

    /** Fire on a field of the home page: the search form or the address box it opens. */
    private static Displayable fire(int index) throws Exception {
        Emulator.page().get(index).focus();
        Emulator.key(8);
        Emulator.waitFor(() -> Main.display.getCurrent() instanceof javax.microedition.lcdui.Screen, 3000);
        return Main.display.getCurrent();
    }

    /**
     * Form item 0 is the query field. The query is typed there, the search command is sent, and
     * the page load is awaited.
     */
    private static void search(SearchScreen field, Form form, String query) throws Exception {
        ((TextField) form.get(0)).setString(query);
        field.commandAction(new Command(SEARCH, Command.SCREEN, 0), form);
        Emulator.waitLoaded(null);
    }

    @Test
    public void searchLoadsTheEnginesAddressWithTheQueryEncoded() throws Exception {
        SearchScreen field = (SearchScreen) Emulator.page().get(0);
        Form form = (Form) fire(0);
        ChoiceGroup engines = (ChoiceGroup) form.get(1);
        // A change made by setSelectedIndex does not notify the ItemStateListener in MIDP, so
        // itemStateChanged is called by hand. That is what relabels field 0 for the chosen engine.
        engines.setSelectedIndex(1, true);
        field.itemStateChanged(engines);
        assertEquals("Google:", form.get(0).getLabel());
        search(field, form, "\u043a\u043e\u0442 & 1+1");
        // In the expected address, a space becomes %20, & becomes %26, + becomes %2B, and each
        // non-ASCII letter becomes its UTF-8 bytes in percent form.
        assertEquals("http://www.google.com/m/search?mrestrict=xhtml&q=%D0%BA%D0%BE%D1%82%20%26%201%2B1"
                + "&btnG=%E6%90%9C%E7%B4%A2&site=search", Emulator.page().getUrl());
        String text = Emulator.text(Emulator.page());
        assertTrue(text, text.indexOf("host=www.google.com") >= 0 && text.indexOf("q=\u043a\u043e\u0442 & 1+1") >= 0);
    }

    @Test
    public void anEmptyQueryIsRefused() throws Exception {
        SearchScreen field = (SearchScreen) Emulator.page().get(0);
        Form form = (Form) fire(0);
        ((TextField) form.get(0)).setString("");
        field.commandAction(new Command(SEARCH, Command.SCREEN, 0), form);
        // An empty query shows an alert and loads nothing, so the home page stays.
        assertEquals("\u041d\u0435\u0442 \u0437\u0430\u043f\u0438\u0441\u0438 \u0432\u0432\u043e\u0434\u0430!",
                Emulator.alert().getString());
        assertEquals("#apps:1", Emulator.page().getUrl());
        // The Back command closes the form left open by the refusal.
        field.commandAction(new Command("\u041d\u0430\u0437\u0430\u0434", Command.EXIT, 0), form);
    }

    @Test
    public void historyKeepsTheFiveNewestQueriesNewestFirst() throws Exception {
        SearchScreen field = (SearchScreen) Emulator.page().get(0);
        Form form = null;
        // The form is opened seven times. The first six search h1 to h6, and the seventh only
        // reads the history. previous lets the wait see a new Form instance rather than the last
        // one.
        for (int i = 1; i <= 7; i++) {
            Form previous = form;
            MenuHandler.getInstance().handleCommand("search");
            Emulator.waitFor(() -> Main.display.getCurrent() instanceof Form && Main.display.getCurrent() != previous, 3000);
            form = (Form) Main.display.getCurrent();
            if (i < 7) {
                search(field, form, "h" + i);
            }
        }
        // Item 2 of the form is the history list. Six queries went in, so it holds h6 down to h2
        // and h1 has been dropped.
        ChoiceGroup history = (ChoiceGroup) form.get(2);
        assertEquals(5, history.size());
        for (int i = 0; i < 5; i++) {
            assertEquals("h" + (6 - i), history.getString(i));
        }
        field.commandAction(new Command("\u041d\u0430\u0437\u0430\u0434", Command.EXIT, 0), form);
    }

    @Test
    public void wwwFieldLoadsAnAddressWithoutScheme() throws Exception {
        SearchScreen field = (SearchScreen) Emulator.page().get(2);
        TextBox box = (TextBox) fire(2);
        assertEquals("www.", box.getString());
        box.setString("www.example.org/p");
        field.commandAction(new Command("\u041e\u043a", Command.OK, 0), box);
        Emulator.waitLoaded(null);
        assertEquals("http://www.example.org/p", Emulator.page().getUrl());
        assertTrue(Emulator.text(Emulator.page()).indexOf("host=www.example.org") >= 0);
    }
}
