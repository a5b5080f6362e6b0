/*
 * Loads pages from the local test server and checks what Page, PageLoader and the parser produce:
 * WML and HTML content, links, forms sent by GET and POST, redirects, error pages, cookies,
 * unshown download types, timers, cancelling, and resource pages. The server's /echo page lists
 * the method, path and fields one per line, and the asserts search for those lines in the
 * collapsed page text. The helpers find an item, fire it like a key press, and read the page as
 * text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import net.dratek.gorilla.Main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pages loaded from the stand-in server through Page, PageLoader and the parser. */
public class PageLoadingTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        Emulator.open("#apps:1");
    }

    /** The first item of the page of this type whose text contains the given one. */
    static ListItem find(Class type, String text) {
        Page page = Emulator.page();
        for (int i = 0; i < page.size(); i++) {
            ListItem item = page.get(i);
            if (item.getClass() == type && ClipboardPanel.getInstance().extractText(item).indexOf(text) >= 0) {
                return item;
            }
        }
        throw new AssertionError("no " + type.getName() + " " + text + " in\n" + Emulator.text(Emulator.page()));
    }

    /** Fire on an item, as the user presses it. */
    static void press(ListItem item) throws Exception {
        // Focusing first makes key 8 fire this item. The call then waits for the load it starts.
        item.focus();
        Emulator.key(8);
        Emulator.waitLoaded(null);
    }

    static String text() {
        // Runs of newlines collapse to one, so asserts can match consecutive lines whatever blank
        // lines the layout adds.
        return Emulator.text(Emulator.page()).replaceAll("\n+", "\n");
    }

    @Test
    public void wmlPageWithLinksImageAndGoForm() throws Exception {
        Emulator.open(Emulator.url("/index.wml"));
        Page page = Emulator.page();
        assertEquals("\u0422\u0435\u0441\u0442", page.getTitle());
        // <br/> ends the first text before the second one starts
        assertTrue(((TextNode) page.get(0)).getText().endsWith("\u043f\u0440\u043e\u043a\u0440\u0443\u0447\u0438\u0432\u0430\u0442\u044c."));
        assertTrue(page.get(1) instanceof LineBreakNode);
        // The image is looked up by its absolute URL; a non-null image means it was fetched and
        // decoded.
        assertNotNull(page.findImage(Emulator.url("/img.png")).getImage());

        // a new page focuses its first link: fire follows it
        Emulator.key(8);
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), page.getUrl());
        press(find(LinkNode.class, "\u041d\u0430 \u0433\u043b\u0430\u0432\u043d\u0443\u044e"));

        // An empty text takes the first SearchScreen on the page.
        SearchScreen field = (SearchScreen) find(SearchScreen.class, "");
        field.focus();
        Emulator.key(8);
        // Firing a text field opens a platform TextBox, and the test waits up to 2000 ms for it.
        Emulator.waitFor(() -> Main.display.getCurrent() instanceof TextBox, 2000);
        TextBox box = (TextBox) Main.display.getCurrent();
        // The value has a $ and a space, and the echo must show it unchanged as q=a$b c.
        box.setString("a$b c");
        // Calling commandAction with an OK command confirms the box as the user would.
        field.commandAction(new Command("\u041e\u043a", Command.OK, 0), box);
        Emulator.waitFor(() -> Main.display.getCurrent() instanceof MainCanvas, 2000);
        press(find(LinkNode.class, "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c"));
        assertTrue(text(), text().indexOf("method=POST\npath=/echo\nq=a$b c\nlang=ru\n") >= 0);
    }

    @Test
    public void htmlFormByGetAndPost() throws Exception {
        Emulator.open(Emulator.url("/form.html"));
        Page page = Emulator.page();
        // The control for the blue option is the item just before its label text, at index minus
        // 1.
        ListItem blue = page.get(page.indexOf(find(TextNode.class, "\u0421\u0438\u043d\u0438\u0439")) - 1);
        press(find(TextRunNode.class, "yes"));
        press(blue);
        find(ChoiceNode.class, "").focus();
        // Key 5 changes the focused choice, which is why GET sends city=spb while the untouched
        // POST form sends city=msk.
        Emulator.key(5);
        press(find(ButtonNode.class, "GET"));
        assertTrue(text(), text().indexOf("method=GET\npath=/echo\nname=\u0418\u0432\u0430\u043d\npass=\n"
                + "agree=yes\ncolor=blue\ncity=spb\nform=get\nsize=s\n") >= 0);

        // Reopening the page resets the fields, so POST sends the defaults: empty agree, color=red
        // and city=msk.
        Emulator.open(Emulator.url("/form.html"));
        press(find(ButtonNode.class, "POST"));
        assertTrue(text(), text().indexOf("method=POST\npath=/echo\nname=\u0418\u0432\u0430\u043d\npass=\n"
                + "agree=\ncolor=red\ncity=msk\nform=post\n") >= 0);
    }

    @Test
    public void listKeepsItsEntriesAroundAField() throws Exception {
        Emulator.open(Emulator.url("/form.html"));
        assertTrue(text(), text().indexOf("\u041f\u0435\u0440\u0432\u044b\u0439\n\u041f\u043e\u0447\u0442\u0430:\n"
                + "\u0422\u0440\u0435\u0442\u0438\u0439\n") >= 0);
    }

    @Test
    public void redirectOpensItsTarget() throws Exception {
        Emulator.open(Emulator.url("/redirect?to=/page2.wml"));
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
    }

    @Test
    public void redirectLoopEndsWithoutPage() throws Exception {
        Emulator.open(Emulator.url("/page2.wml"));
        Emulator.open(Emulator.url("/loop"));
        // A redirect loop loads no page, so page2 stays current.
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
    }

    @Test
    public void httpErrorPage() throws Exception {
        Emulator.open(Emulator.url("/missing"));
        // An HTTP error becomes an internal page whose address is "#err:HTTP" followed by the
        // status code.
        assertEquals("#err:HTTP404", Emulator.page().getUrl());
        assertTrue(text().startsWith("HTTP 404 Not found."));
    }

    @Test
    public void cookieRoundTrip() throws Exception {
        Emulator.open(Emulator.url("/setcookie?name=sid&value=4$2"));
        Emulator.open(Emulator.url("/cookies"));
        // The value with $ must come back unchanged; > 0 requires something before it in the text.
        assertTrue(text(), text().indexOf("sid=4$2") > 0);
    }

    @Test
    public void downloadTypeIsNotShown() throws Exception {
        Emulator.open(Emulator.url("/page2.wml"));
        Emulator.open(Emulator.url("/download"));
        // A download content type is not shown, so the previous page stays.
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
    }

    @Test
    public void timerOpensNextPageOnce() throws Exception {
        Emulator.open(Emulator.url("/timer.wml"));
        Emulator.waitFor(() -> Emulator.url("/index.wml").equals(Emulator.page().getUrl()), 5000);
        Emulator.waitLoaded(null);
        // After the timer has opened its target once, shouldRefresh is false, so it does not fire
        // again.
        assertFalse(Emulator.page().shouldRefresh());
    }

    @Test
    public void rightSoftKeyStopsLoad() throws Exception {
        Emulator.open(Emulator.url("/page2.wml"));
        // The server delays the answer by 2000 ms. While the load runs, guard((byte) 0) is false,
        // as the wait shows, and after key 15 it is true again and page2 is kept.
        Emulator.page().navigate(Emulator.url("/slow?ms=2000&file=index.wml"), null, false);
        Emulator.waitFor(() -> !Emulator.page().guard((byte) 0), 2000);
        Emulator.key(15);
        assertTrue(Emulator.page().guard((byte) 0));
        Emulator.waitLoaded(null);
        assertEquals(Emulator.url("/page2.wml"), Emulator.page().getUrl());
    }

    @Test
    public void resourcePage() throws Exception {
        Emulator.open("#/wml/help.wml");
        assertEquals("#/wml/help.wml", Emulator.page().getUrl());
        // The bundled resource page yields more than three items.
        assertTrue(Emulator.page().size() > 3);
    }
}
