/*
 * Drives the bookmark window of the running MIDlet through its menu commands, forms and key
 * presses, then checks the Library model, the rows the window shows and the XML the library
 * writes. Before each test the library is reset to its defaults, which hold one folder "0" with
 * the bookmark SEclub at SECLUB, and the window is opened through BookmarkHandler. After each test
 * MainCanvas is made current again, leftover InfoForm dialogs are hidden and the home page is
 * reopened. Key 8 sends FIRE and key 6 DOWN; key 14 answers a dialog's left command Да and key 15
 * the other.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import net.dratek.gorilla.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookmarkWindowTest {

    private static final String SECLUB = "http://www.seclub.org/";
    /**
     * Both are singletons of the running app, so their state carries over between tests unless set
     * up and tear down reset it.
     */
    private final Library library = Library.getInstance();
    private final BookmarkWindow window = BookmarkWindow.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        // Emulator.start returns at once after its first call, so every test class may call it;
        // only the first boots the MIDlet and the stub server.
        Emulator.start();
    }

    @Before
    public void open() {
        // Resetting and then reloading the defaults gives each test the same single folder and
        // bookmark, whatever an earlier test added, retired or deleted.
        library.clearAll();
        library.initDefaults();
        new BookmarkHandler().handleCommand("myBookMark");
        // The helpers send commands to this window, so the test fails at once if the handler left
        // some other screen current.
        assertSame(window, MainCanvas.getInstance().getCurrent());
    }

    @After
    public void close() throws Exception {
        // A test may end with a Form or an Alert on the display; putting MainCanvas back first
        // lets the InfoForm loop below see its screens.
        Main.display.setCurrent(MainCanvas.getInstance());
        while (MainCanvas.getInstance().getCurrent() instanceof InfoForm) {
            ((InfoForm) MainCanvas.getInstance().getCurrent()).onHide();
        }
        // Takes the window off screen, so the next test's open() shows it afresh.
        window.setActive(false);
        library.clearAll();
        library.initDefaults();
        Emulator.open("#apps:1");
    }

    private void menu(String command) {
        // The command name alone picks the action, just as choosing that item in the window's menu
        // would.
        window.handleCommand(new CommandEvent(null, command));
    }

    private Form form() throws Exception {
        // Forms reach the display asynchronously, so this polls for up to five seconds rather than
        // reading the display at once.
        Emulator.waitFor(() -> Main.display.getCurrent() instanceof Form, 5000);
        return (Form) Main.display.getCurrent();
    }

    private void ok(Form form) throws Exception {
        // Type 4 is Command.OK in MIDP. The wait ends only when the form has gone, so a form that
        // refuses its input makes ok() time out; refusal() covers that case.
        window.commandAction(new Command("Ок", 4, 0), form);
        Emulator.waitFor(() -> Main.display.getCurrent() != form, 5000);
    }

    /** Presses Ок on a form that refuses it: the message, once it has given the form back. */
    private String refusal(Form form) throws Exception {
        window.commandAction(new Command("Ок", 4, 0), form);
        // Emulator.alert returns only after the message has been taken down, so the form must be
        // current again afterwards, which the next wait checks.
        String text = Emulator.alert().getString();
        Emulator.waitFor(() -> Main.display.getCurrent() == form, 5000);
        return text;
    }

    private static void set(Form form, int index, String text) {
        ((TextField) form.get(index)).setString(text);
    }

    /** The row of the window that shows the text, or null. */
    private static TextNode row(Container c, String text) {
        // Searches depth-first in display order, descending into nested containers such as an open
        // folder; the first TextNode whose text is exactly equal wins.
        for (int i = 0; i < c.size(); i++) {
            ListItem item = c.get(i);
            if (item instanceof TextNode && text.equals(((TextNode) item).getText())) {
                return (TextNode) item;
            } else if (item instanceof Container && row((Container) item, text) != null) {
                return row((Container) item, text);
            }
        }
        return null;
    }

    private String xml() throws Exception {
        StringWriter w = new StringWriter();
        library.writeXml(w);
        return w.toString();
    }

    @Test
    public void createsAFolderAndABookmarkInItAndOpensIt() throws Exception {
        menu("create_type");
        Form folderForm = form();
        set(folderForm, 0, "Work");
        ok(folderForm);
        // Folder rows are plain TextNodes, while bookmark rows are LinkNodes, as a later assertion
        // shows.
        TextNode folder = row(window, "Work");
        assertTrue(!(folder instanceof LinkNode));

        folder.focus();
        // FIRE on a folder row opens it; a folder with no bookmarks shows the single row Пусто.
        Emulator.key(8);
        assertTrue(row(window, "Пусто") != null);
        // Made while Work is open. The form's choice group then holds two folders, and selecting
        // both files the bookmark under "0" and Work, in that order.
        menu("create_bookmark");
        Form form = form();
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {true, true});
        set(form, 1, "Page two");
        // typed without its scheme, as a user may
        set(form, 2, Emulator.url("/page2.wml").substring("http://".length()));
        ok(form);
        // A saved bookmark is answered with an InfoForm notice, which key 15 dismisses.
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof InfoForm);
        Emulator.key(15);

        Bookmark[] inWork = library.findCollectionByName("Work").getBookmarks();
        assertEquals(1, inWork.length);
        assertArrayEquals(new String[] {"0", library.findCollectionByName("Work").getId()},
                inWork[0].getCollectionIds());
        // The bookmark shows up in the open folder without the window being reopened.
        assertTrue(row(window, "Page two") instanceof LinkNode);
        Emulator.key(15);
        assertSame(window, MainCanvas.getInstance().getCurrent());
        assertNotNull(row(window, "Work"));
        row(window, "Page two").focus();
        Emulator.key(8);
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
        assertSame(App.getInstance(), MainCanvas.getInstance().getCurrent());
    }

    @Test
    public void editWithAChangedAddressRetiresTheOldBookmark() throws Exception {
        row(window, "SEclub").focus();
        menu("edit_type");
        Form form = form();
        set(form, 1, "Index");
        set(form, 2, Emulator.url("/index.wml"));
        ok(form);

        // Changing the address does not rename the old bookmark. It stays findable by its old URL
        // with status 2 and no folders, and a new bookmark with status 1 takes its place in folder
        // "0".
        Bookmark old = library.findItem(SECLUB);
        assertEquals(2, old.getStatus());
        assertNull(old.getCollectionIds());
        Bookmark made = library.findItem(Emulator.url("/index.wml"));
        assertEquals(1, made.getStatus());
        assertEquals("Index", made.getName());
        assertArrayEquals(new String[] {"0"}, made.getCollectionIds());
        assertNull(row(window, "SEclub"));
        assertTrue(row(window, "Index") instanceof LinkNode);
        String xml = xml();
        // The retired entry is still written, keeping its address, with s="2" and an empty c="".
        // The new entry comes last, right before the closing tag, so it is appended after the old
        // one.
        assertTrue(xml.indexOf("u=\"" + SECLUB + "\" e=\"0\"") > 0);
        assertTrue(xml.indexOf("s=\"2\" c=\"\"/>") > 0);
        assertTrue(xml.indexOf("s=\"1\" c=\"0\"/></bs>") > 0);
    }

    @Test
    public void onlyTheKeyUnderYesDeletes() throws Exception {
        row(window, "SEclub").focus();
        menu("del_type");
        InfoForm dialog = (InfoForm) MainCanvas.getInstance().getCurrent();
        assertEquals("Да", dialog.getLeftCommand().getLabel());
        // Key 15 answers the other command, leaving the window current and the bookmark in place.
        Emulator.key(15);
        assertSame(window, MainCanvas.getInstance().getCurrent());
        assertEquals(1, library.getCollection("0").getBookmarks().length);

        menu("del_type");
        Emulator.key(14);
        // When a folder has no bookmarks left, getBookmarks gives null rather than an empty array.
        // The deleted bookmark is retired with status 2, not removed from the library.
        assertNull(library.getCollection("0").getBookmarks());
        assertEquals(2, library.findItem(SECLUB).getStatus());
        assertNull(row(window, "SEclub"));

        Collection work = new Collection();
        work.setId("1");
        work.setName("Work");
        // Added straight to the library, so showFolders is needed to make the window list the new
        // folder.
        library.addCollection(work);
        window.showFolders(library.getCollections());
        row(window, "Work").focus();
        menu("del_type");
        Emulator.key(14);
        // Deleting a folder removes it from the library altogether, unlike a bookmark, which is
        // kept as retired.
        assertNull(library.getCollection("1"));
        assertNull(row(window, "Work"));
    }

    @Test
    public void answeringNoGoesBackWithoutGrowingTheBackStack() throws Exception {
        Displayable before = new Form("before");
        // A sentinel on top of the back stack: if either dialog pushed a screen when answered No,
        // pop would return that screen instead.
        ScreenStack.push(before);
        row(window, "SEclub").focus();
        menu("del_type");
        Emulator.key(15);
        menu("clear_type");
        Emulator.key(15);
        assertSame(window, MainCanvas.getInstance().getCurrent());
        assertSame(before, ScreenStack.pop());
    }

    @Test
    public void editKeepsTheFoldersOfTheBookmarkAndRefusesATakenAddress() throws Exception {
        Collection work = new Collection();
        work.setId("1");
        work.setName("Work");
        library.addCollection(work);
        // Given the bookmark is in both "0" and Work, the folders must survive each of the edits
        // below.
        Bookmark both = rootBookmark("Page two", Emulator.url("/page2.wml"));
        both.addCollection(work);
        work.addBookmark(both);
        window.showFolders(library.getCollections());
        row(window, "Work").focus();
        Emulator.key(8);
        // Saving with the address unchanged is not refused as a duplicate of itself.
        ok(edit(Emulator.url("/page2.wml")));
        assertArrayEquals(new String[] {"0", "1"}, both.getCollectionIds());

        Form form = edit(SECLUB);
        // A refused edit leaves the same object under its address, with its folders unchanged;
        // type 3 is Command.CANCEL, which closes the form.
        assertEquals("Невозможно создать! Закладка с этим адресом уже существует.", refusal(form));
        assertSame(both, library.findItem(Emulator.url("/page2.wml")));
        assertArrayEquals(new String[] {"0", "1"}, both.getCollectionIds());
        window.commandAction(new Command("Отмена", 3, 0), form);
        Emulator.waitFor(() -> Main.display.getCurrent() != form, 5000);

        // changed and changed back: the retired bookmark takes its address again
        ok(edit(Emulator.url("/index.wml")));
        ok(edit(Emulator.url("/page2.wml")));
        assertSame(both, library.findItem(Emulator.url("/page2.wml")));
        // Going back to its own earlier address reuses the bookmark object, now with status 3,
        // instead of creating a new one.
        assertEquals(3, both.getStatus());
        assertArrayEquals(new String[] {"0", "1"}, both.getCollectionIds());
    }

    /** Opens the form of the bookmark "Page two" of the window and types the address. */
    private Form edit(String address) throws Exception {
        // Finds the row anywhere in the window, whether in an open folder or at the top level;
        // index 2 of the form is the address field.
        row(window, "Page two").focus();
        menu("edit_bookmark");
        Form form = form();
        set(form, 2, address);
        return form;
    }

    /** Adds a bookmark to the default folder, after those it has. */
    private Bookmark rootBookmark(String name, String url) {
        // The bookmark is linked both ways, to its folder and from it, and added to the library
        // index so findItem finds it. The window is not refreshed; callers call showFolders when
        // they need the new row.
        Bookmark bookmark = new Bookmark();
        bookmark.setName(name);
        bookmark.setUrl(url);
        bookmark.addCollection(library.getCollection("0"));
        library.getCollection("0").addBookmark(bookmark);
        library.addItem(bookmark);
        return bookmark;
    }

    /** Whether the home page's bookmark folder is shown and lists the text. */
    private static boolean homeShows(String text) throws Exception {
        Emulator.open("#apps:1");
        // The last item of the home page is taken as its bookmark folder; it counts only if it is
        // a FolderNode, is visible and its text contains the given text.
        ListItem folder = Emulator.page().get(Emulator.page().size() - 1);
        return folder instanceof FolderNode && folder.isVisible()
                && Emulator.text((Container) folder).indexOf(text) >= 0;
    }

    @Test
    public void moveUpReordersTheRootBookmarks() throws Exception {
        Bookmark second = rootBookmark("Second", Emulator.url("/index.wml"));
        window.showFolders(library.getCollections());

        row(window, "Second").focus();
        menu("moveup_type");

        // moveup_type swaps the bookmark ahead of SEclub in folder "0". Focus stays on the moved
        // row, and a positive height shows that the row has been laid out again.
        assertSame(second, library.getCollection("0").getBookmarks()[0]);
        assertEquals("Second", ((TextNode) window.getFocusedItem()).getText());
        assertTrue(window.getFocusedItem().height > 0);
        String xml = xml();
        // The written XML follows the new order: the moved address appears before SECLUB.
        assertTrue(xml.indexOf(Emulator.url("/index.wml")) < xml.indexOf(SECLUB));
    }

    @Test
    public void numberKeyOpensABookmarkTypedWithoutItsScheme() throws Exception {
        rootBookmark("Page two", Emulator.url("/page2.wml").substring("http://".length()));
        window.setActive(false);
        Emulator.open("#apps:1");
        // The character '2' passes through Emulator.keyCode unchanged; on the home page it opens
        // the second bookmark of folder "0", with the missing scheme added.
        Emulator.key('2');
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
    }

    @Test
    public void clearAllEmptiesTheHomeFolderUntilABookmarkIsAdded() throws Exception {
        assertTrue(homeShows("SEclub"));
        menu("clear_type");
        // Key 14 confirms the clear; the window then shows only the empty-folder row.
        Emulator.key(14);
        assertNotNull(row(window, "Пусто"));
        window.setActive(false);
        // With no bookmarks the home folder either is hidden or lists nothing; a bookmark added
        // straight to the model shows up there on the next reopen.
        assertTrue(!homeShows("SEclub"));
        rootBookmark("Page two", Emulator.url("/page2.wml"));
        assertTrue(homeShows("Page two"));
    }

    @Test
    public void bookmarkFormRefusesEachFailedCheck() throws Exception {
        menu("create_bookmark");
        Form form = form();
        ChoiceGroup folders = (ChoiceGroup) form.get(0);
        // The defaults have one folder, so clearing index 0 leaves none selected. Each check is
        // passed in turn by fixing the field the previous refusal named.
        folders.setSelectedIndex(0, false);
        assertEquals("Выберите папку для сохранения!", refusal(form));
        folders.setSelectedIndex(0, true);
        set(form, 1, "");
        assertEquals("Введите название закладки!", refusal(form));
        set(form, 1, "Copy");
        assertEquals("Введите адрес закладки!", refusal(form));
        set(form, 2, SECLUB);
        assertEquals("Невозможно создать! Закладка с этим адресом уже существует.", refusal(form));
        // The refused duplicate leaves the existing bookmark's name as it was.
        assertEquals("SEclub", library.findItem(SECLUB).getName());
    }

    @Test
    public void folderFormRefusesAnEmptyAndATakenName() throws Exception {
        menu("create_type");
        Form form = form();
        set(form, 0, "");
        assertEquals("Введите название папки!", refusal(form));
        set(form, 0, Strings.ROOT);
        // Strings.ROOT is taken by the default folder, so this is refused and no second collection
        // appears.
        assertEquals("Невозможно создать! Папка с таким названием уже существует.", refusal(form));
        assertEquals(1, library.getCollections().length);
    }

    @Test
    public void permanentBookmarkAddsTheCurrentPage() throws Exception {
        window.setActive(false);
        Emulator.open(Emulator.url("/page2.wml"));
        // The window is inactive and page2 is loaded, so the command fills the form's address
        // field with the current page's URL.
        new BookmarkHandler().handleCommand("permanentBookmark");
        Form form = form();
        assertEquals(Emulator.url("/page2.wml"), ((TextField) form.get(2)).getString());
        ok(form);
        Bookmark added = library.findItem(Emulator.url("/page2.wml"));
        // The name comes from the loaded page, and the bookmark goes into folder "0".
        assertEquals("Страница 2", added.getName());
        assertArrayEquals(new String[] {"0"}, added.getCollectionIds());
    }
}
