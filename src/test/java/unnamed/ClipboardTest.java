/*
 * Drives the clipboard of the running MIDlet: copying a link address and page text through the
 * main menu and MenuHandler commands, editing, deleting and clearing entries in ClipboardScreen,
 * and pasting into a TextBox. AppState holds the entries and the last copied text; it is cleared
 * before each test, and afterwards the list is hidden, MainCanvas made current again and the home
 * page reopened. Replies to the panel's Alerts and editor go through answer(), which hands
 * ClipboardPanel a Command with the chosen label, as if that command had been picked on the
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.dratek.gorilla.Main;

public class ClipboardTest {

    private final AppState state = AppState.getInstance();
    private final ClipboardPanel panel = ClipboardPanel.getInstance();
    private final ClipboardScreen list = ClipboardScreen.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Before
    public void empty() {
        state.clear();
    }

    @After
    public void close() throws Exception {
        list.setVisible(false);
        Main.display.setCurrent(MainCanvas.getInstance());
        Emulator.waitFor(() -> Main.display.getCurrent() == MainCanvas.getInstance(), 3000);
        Emulator.open("#apps:1");
    }

    static Displayable shown(Class<?> type) throws Exception {
        // Screens reach the display asynchronously, so this polls for up to three seconds for one
        // of the wanted type.
        Emulator.waitFor(() -> type.isInstance(Main.display.getCurrent()), 3000);
        return Main.display.getCurrent();
    }

    private void answer(String label, Displayable screen) {
        panel.commandAction(new Command(label, Command.OK, 1), screen);
    }

    @Test
    public void copiesLinkAddressFromMenuAndPageText() throws Exception {
        Emulator.open(Emulator.url("/index.wml"));
        LinkNode link = null;
        // The first LinkNode in page order is used; the later assertion expects its address to be
        // page2.
        for (int i = 0; link == null; i++) {
            if (Emulator.page().get(i) instanceof LinkNode) {
                link = (LinkNode) Emulator.page().get(i);
            }
        }
        link.focus();
        // the clipboard's sub-menu of the main menu, by keys: "Адрес ссылки" is its second item
        Emulator.key(14);
        Menu menu = (Menu) MainCanvas.getInstance().getCurrent();
        // Presses DOWN, at most 20 times, until the focused item is a sub-menu whose first item
        // runs currentLinkText. That is how the clipboard sub-menu is recognised.
        for (int i = 0; i < 20 && !(menu.getFocusedItem() instanceof Menu
                && "currentLinkText".equals(((MenuItem) ((Menu) menu.getFocusedItem()).get(0)).getCommand())); i++) {
            Emulator.key(6);
        }
        // FIRE enters the sub-menu, DOWN moves to its second item and FIRE copies the focused
        // link's address.
        Emulator.key(8);
        Emulator.key(6);
        Emulator.key(8);
        assertArrayEquals(new String[] {Emulator.url("/page2.wml")}, state.getEntries());
        // One of the two Alert replies used in this test opens the list with the new entry
        // focused; the entry's key is its text. The reply after pageText only returns to
        // MainCanvas.
        answer("\u0414\u0430", shown(Alert.class));
        shown(MainCanvas.class);
        assertSame(list, MainCanvas.getInstance().getCurrent());
        assertEquals(Emulator.url("/page2.wml"), ((TextNode) list.getFocusedItem()).getKey());
        list.setVisible(false);

        // Page text is appended as a second entry, after the link address.
        MenuHandler.getInstance().handleCommand("pageText");
        assertTrue(state.getEntries()[1].startsWith("\u042d\u0442\u043e \u0442\u0435\u0441\u0442\u043e\u0432\u0430\u044f"));
        answer("\u041d\u0435\u0442", shown(Alert.class));
        assertSame(MainCanvas.getInstance(), shown(MainCanvas.class));
    }

    @Test
    public void linkTextWithNothingFocusedCopiesNothing() throws Exception {
        Emulator.open(Emulator.url("/echo"));
        // The echo page leaves no link focused, so the command adds no entry.
        MenuHandler.getInstance().handleCommand("currentLinkText");
        assertEquals(0, state.getEntries().length);
    }

    @Test
    public void editorSavesAndRefusesAnEmptyBox() throws Exception {
        state.addEntry("old");
        MenuHandler.getInstance().handleCommand("Clipboard");
        // FIRE on the list's entry opens the TextBox editor holding its text.
        Emulator.key(8);
        TextBox editor = (TextBox) shown(TextBox.class);
        assertEquals("old", editor.getString());
        editor.setString("");
        answer("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", editor);
        // Saving an empty box raises an Alert and keeps the old entry; saving "new" then replaces
        // it in place, so the count stays one, and returns to the list.
        assertTrue(shown(Alert.class) != null);
        assertArrayEquals(new String[] {"old"}, state.getEntries());
        editor.setString("new");
        answer("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", editor);
        assertArrayEquals(new String[] {"new"}, state.getEntries());
        assertSame(list, MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void deletesAndClearsAfterTheDialog() throws Exception {
        state.addEntry("a");
        state.addEntry("b");
        state.addEntry("c");
        MenuHandler.getInstance().handleCommand("Clipboard");
        list.handleCommand(new CommandEvent(null, "delete"));
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof InfoForm);
        // Key 14 confirms the InfoForm; the focused first entry goes, and focus moves to the next
        // entry, "b".
        Emulator.key(14);
        assertArrayEquals(new String[] {"b", "c"}, state.getEntries());
        assertEquals("b", ((TextNode) list.getFocusedItem()).getKey());

        list.handleCommand(new CommandEvent(null, "clear"));
        // Answered with key 15, clear keeps both entries; answered with key 14 it empties the
        // list, which then shows its empty-list text.
        Emulator.key(15);
        assertEquals(2, state.getEntries().length);
        list.handleCommand(new CommandEvent(null, "clear"));
        Emulator.key(14);
        assertEquals(0, state.getEntries().length);
        assertTrue(Emulator.text(list).indexOf("\u0411\u0443\u0444\u0435\u0440 \u043e\u0431\u043c\u0435\u043d\u0430 \u043f\u0443\u0441\u0442!") >= 0);
        // On an empty list delete raises no dialog, so the list stays current.
        list.handleCommand(new CommandEvent(null, "delete"));
        assertSame(list, MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void pastesAtTheCaretOrShowsTheHint() throws Exception {
        MenuHandler.getInstance().handleCommand("toURL");
        TextBox box = (TextBox) shown(TextBox.class);
        box.setString("ab");
        int caret = box.getCaretPosition();
        Command paste = new Command("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c", Command.ITEM, 0);
        state.lastText = "X";
        MenuHandler.getInstance().commandAction(paste, box);
        // The expected text is built from the caret the box reports, so it holds wherever
        // setString left the caret.
        assertEquals("ab".substring(0, caret) + "X" + "ab".substring(caret), box.getString());

        state.lastText = null;
        // With no last text, pasting shows a hint Alert instead; answering it gives the same
        // TextBox back, and the EXIT command then closes it.
        MenuHandler.getInstance().commandAction(paste, box);
        Alert hint = (Alert) shown(Alert.class);
        assertEquals("\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430", hint.getTitle());
        answer("", hint);
        assertSame(box, shown(TextBox.class));
        MenuHandler.getInstance().commandAction(new Command("\u041d\u0430\u0437\u0430\u0434", Command.EXIT, 0), box);
    }
}
