/*
 * Dispatches menu command strings either to shared LinkHandler objects looked up in a lazily built
 * table or to built-in actions on the current tab's Page. handleCommand and handleAction first
 * call findHandler, which fills in only the group of table entries that the name belongs to;
 * handleCommand then drops the table, so each string command starts from an empty map. Address
 * entry goes through a reused TextBox whose soft-key commands come back through commandAction to
 * handleTextBoxCommand. Screens shown with showScreen are returned to by popping ScreenStack. The
 * single instance comes from getInstance and shares the App's TabSet.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.dratek.gorilla.Main;

/**
 * Implements both the app's CommandHandler (string and event dispatch) and the LCDUI
 * CommandListener (soft-key commands of the address TextBox).
 */
public class MenuHandler implements CommandHandler, CommandListener {
    private final App app;
    private final TabSet tabs;
    /**
     * Created on the first getInstance call; the private constructor reads App.getInstance, so the
     * App must exist before that.
     */
    private static MenuHandler instance;
    private TextBox addressBox;
    private InfoForm confirmDialog;
    /**
     * Scratch references used only while registerHandlers fills a group; each is reset to null
     * once its group is in the map.
     */
    private LinkHandler textHandler;
    private LinkHandler cleanupHandler;
    private LinkHandler bookmarkHandler;
    /**
     * Maps names to LinkHandler objects; it is null between string commands because handleCommand
     * clears and drops it after each lookup.
     */
    private Hashtable handlers;
    private NetSettingScreen netSettings;
    private HistoryScreen historyScreen;
    /**
     * Current tab's page; re-read from the TabSet at the start of every string command and also
     * replaceable through setPage.
     */
    private Page page;

    {
        handlers = null;
        cleanupHandler = null;
        bookmarkHandler = null;
        textHandler = null;
    }

    /**
     * Adds entries for only the group that name belongs to, and containsKey keeps existing entries
     * from being replaced. Example: "cleanCache" maps all four cleanup names to one new
     * CleanupHandler, while the text and bookmark groups stay absent. A name outside every group
     * adds nothing but still leaves an empty map behind.
     */
    private void registerHandlers(String name) {
        if (handlers == null) {
            handlers = new Hashtable(10);
        }
        // SMS, user and calling trigger this group but are never put in the map themselves, so
        // findHandler still returns null for them and they fall through to the built-in dispatch.
        if ("currentLinkText".equals(name) || "currentLinkURL".equals(name) || "pageText".equals(name) || "Clipboard".equals(name) || "SMS".equals(name) || "user".equals(name) || "calling".equals(name)) {
            if (textHandler == null) {
                // All four text names share the ClipboardPanel singleton rather than a new object.
                textHandler = ClipboardPanel.getInstance();
            }
            if (!handlers.containsKey("currentLinkText")) {
                handlers.put("currentLinkText", textHandler);
            }
            if (!handlers.containsKey("currentLinkURL")) {
                handlers.put("currentLinkURL", textHandler);
            }
            if (!handlers.containsKey("pageText")) {
                handlers.put("pageText", textHandler);
            }
            if (!handlers.containsKey("Clipboard")) {
                handlers.put("Clipboard", textHandler);
            }
            textHandler = null;
        }
        if ("cleanHistory".equals(name) || "cleanCache".equals(name) || "cleanCookie".equals(name) || "closeImage".equals(name)) {
            if (cleanupHandler == null) {
                cleanupHandler = new CleanupHandler();
            }
            if (!handlers.containsKey("cleanHistory")) {
                handlers.put("cleanHistory", cleanupHandler);
            }
            if (!handlers.containsKey("cleanCache")) {
                handlers.put("cleanCache", cleanupHandler);
            }
            if (!handlers.containsKey("cleanCookie")) {
                handlers.put("cleanCookie", cleanupHandler);
            }
            if (!handlers.containsKey("closeImage")) {
                handlers.put("closeImage", cleanupHandler);
            }
            cleanupHandler = null;
        }
        if ("myBookMark".equals(name) || "bookMark".equals(name) || "permanentBookmark".equals(name)) {
            if (bookmarkHandler == null) {
                bookmarkHandler = new BookmarkHandler();
            }
            if (!handlers.containsKey("myBookMark")) {
                handlers.put("myBookMark", bookmarkHandler);
            }
            if (!handlers.containsKey("bookMark")) {
                handlers.put("bookMark", bookmarkHandler);
            }
            if (!handlers.containsKey("permanentBookmark")) {
                handlers.put("permanentBookmark", bookmarkHandler);
            }
            bookmarkHandler = null;
        }
        System.gc();
    }

    /**
     * Returns null for a null name or for any name its group does not register. For a non-null
     * name registerHandlers always creates the map, so the null test on handlers only guards the
     * null-name path.
     */
    private LinkHandler findHandler(String name) {
        if (name != null) {
            registerHandlers(name);
            if (handlers != null && handlers.containsKey(name)) {
                return (LinkHandler)handlers.get(name);
            }
        }
        return null;
    }

    public static MenuHandler getInstance() {
        if (instance == null) {
            instance = new MenuHandler();
        }
        return instance;
    }

    private MenuHandler() {
        super();
        app = App.getInstance();
        tabs = app.getTabSet();
    }

    public Page setPage(Page page) {
        this.page = page;
        return page;
    }

    /**
     * Order matters. The page is read from the current tab before any branch uses it, and the
     * handler map is discarded whether or not a handler was found, so handler objects are not kept
     * between commands. A found handler takes the command exclusively; otherwise the string is
     * matched against the built-in cases, and unknown strings do nothing.
     */
    public void handleCommand(String command) {
        page = tabs.getPage(tabs.getCurrentIndex());
        LinkHandler handler = findHandler(command);
        if (handlers != null) {
            handlers.clear();
            handlers = null;
        }
        if (handler != null) {
            handler.handleCommand(command);
            return;
        }
        if ("exit".equals(command)) {
            ExitManager.getInstance().requestExit();
        } else if ("pointURL".equals(command)) {
            // The address box is built once, with a 1000-character limit, and reused by both
            // pointURL and toURL; its Войти, Назад and Вставить commands return through
            // commandAction.
            if (addressBox == null) {
                addressBox = new TextBox("Введите адрес", "", 1000, TextField.ANY);
                addressBox.addCommand(new Command("Войти", Command.OK, 0));
                addressBox.addCommand(new Command("Назад", Command.EXIT, 0));
                addressBox.addCommand(new Command("Вставить", Command.ITEM, 0));
                addressBox.setCommandListener(this);
            }
            showScreen(addressBox);
        } else if ("rightbutton".equals(command)) {
            // While the page is loading, state 1 stops the load, rewinds the scroll and switches
            // mode, and state 0 resets and goes back; other states do nothing. When the page is
            // idle, only a focused MenuItem whose command is Switch is passed to the tab bar.
            if (page.isLoading()) {
                if (page.getState() == 1) {
                    page.stopLoading();
                    Thread.yield();
                    page.resetState();
                    page.setScrollPosition(0);
                    page.setMode((byte) 1);
                    // After a stop, pages whose URL starts with Strings.ERROR_PREFIX become non-focusable.
                    if (page.getUrl().startsWith(Strings.ERROR_PREFIX)) {
                        page.setFocusable(false);
                    }
                } else if (page.getState() == 0) {
                    Thread.yield();
                    page.resetState();
                    page.goBack();
                }
            } else {
                if (app.getMenu().getFocusedItem() instanceof MenuItem && "Switch".equals(((MenuItem) app.getMenu().getFocusedItem()).getCommand())) {
                    AppTabBar appBar = app.getTabBar();
                    if (appBar != null) {
                        appBar.onTabPressed(app.getFocusedItem());
                    }
                }
            }
        } else if ("toURL".equals(command)) {
            if (addressBox == null) {
                addressBox = new TextBox("Введите адрес", "", 1000, TextField.ANY);
                addressBox.addCommand(new Command("Войти", Command.OK, 0));
                addressBox.addCommand(new Command("Назад", Command.EXIT, 0));
                addressBox.addCommand(new Command("Вставить", Command.ITEM, 0));
                addressBox.setCommandListener(this);
            }
            showScreen(addressBox);
        } else if ("search".equals(command)) {
            // A new SearchScreen is built on every search command.
            SearchScreen screen = new SearchScreen();
            screen.setKey("search");
            screen.showSearchForm();
        } else if ("back".equals(command)) {
            if (page != null) {
                page.goBack();
            }
        } else if ("forward".equals(command)) {
            if (page != null) {
                page.goForward();
            }
        } else if ("refresh".equals(command)) {
            refreshPage();
        } else if ("homepage".equals(command)) {
            openHomepage();
        } else if ("channelUpdate".equals(command)) {
            // The dialog is built once and reused. Its listener is this object, so the user's
            // answer arrives in handleCommand(CommandEvent). Without autoUpdate, a forced Message is posted
            // directly.
            if (Config.autoUpdate) {
                if (confirmDialog == null) {
                    confirmDialog = new InfoForm(null, "Home has updated content, whether or not to update, click \"OK\" or \"cancel\"»");
                    confirmDialog.setLeftLabel("OK");
                    confirmDialog.setRightLabel("Cancel");
                    confirmDialog.setListener(this);
                }
                confirmDialog.onShow();
            } else {
                Message msg = new Message(true);
                msg.forced = true;
                EventBus.getInstance().post(msg);
            }
        } else if ("update".equals(command)) {
            // Posts a Throttle event instead of acting directly, so the update work belongs to
            // whatever consumes that event.
            Throttle throttle = new Throttle(true);
            EventBus.getInstance().post(throttle);
        } else {
            // The remaining commands size full-screen panels to MainCanvas. The history and
            // network screens are created once and shown again on later calls, while the theme
            // menu is resized on every call.
            MainCanvas canvas = MainCanvas.getInstance();
            if ("history".equals(command)) {
                if (page != null) {
                    // History first navigates the page to the internal history address, then shows
                    // the panel, re-running initCommands each time.
                    page.navigate("appwin://history", null, false);
                }
                if (historyScreen == null) {
                    historyScreen = new HistoryScreen();
                    historyScreen.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                historyScreen.initCommands();
                historyScreen.setVisible(true);
            } else if ("netSetting".equals(command)) {
                if (netSettings == null) {
                    netSettings = new NetSettingScreen();
                    netSettings.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                netSettings.setVisible(true);
            } else if ("displaySkin".equals(command)) {
                ThemeMenu themes = ThemeMenu.getInstance();
                themes.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                themes.showColorSchemes();
                themes.setVisible(true);
            } else if ("helpQuestion".equals(command)) {
                // Help pages use the local '#' address form with true as the third argument,
                // whereas history, bookmarks and the external address pass false.
                page.navigate("#/wml/help.wml", null, true);
            } else if ("about".equals(command)) {
                page.navigate("#/wml/aboutsoft.wml", null, true);
            } else if ("shortkey".equals(command)) {
                page.navigate("#/wml/keys.wml", null, true);
            } else if ("helper".equals(command)) {
                page.navigate("#/wml/helper.wml", null, true);
            } else if ("bookmark1".equals(command)) {
                // bookmark1 to bookmark5 map to indices 0 to 4.
                openBookmark(0);
            } else if ("bookmark2".equals(command)) {
                openBookmark(1);
            } else if ("bookmark3".equals(command)) {
                openBookmark(2);
            } else if ("bookmark4".equals(command)) {
                openBookmark(3);
            } else if ("bookmark5".equals(command)) {
                openBookmark(4);
            } else if ("gorillabbs".equals(command)) {
                app.setMenuOpen(true);
                page.navigate("http://bbs.browser.example/wap/", null, false);
            }
        }
    }

    /**
     * Only the first five bookmarks can be reached. Example: with 3 bookmarks, length stays 3, so
     * index 4 (bookmark5) is ignored; with 8 it is capped at 5, and index 4 opens the fifth. The
     * stored URL goes through UrlResolver.resolve with a null base before navigation.
     */
    private void openBookmark(int index) {
        Bookmark[] bookmarks = page.getBookmarks();
        if (bookmarks != null) {
            int length = bookmarks.length;
            length = length > 5 ? 5 : length;
            if (index < length) {
                String url = bookmarks[index].getUrl();
                page.navigate(UrlResolver.resolve(null, url), null, false);
            }
        }
    }

    /**
     * Local addresses starting with '#' are re-navigated in place, and #apps:1 is navigated twice,
     * first with true and then with false. Any other non-empty URL is requested again as a GET by
     * posting a PageLoader for this page on the EventBus. A null or empty URL is ignored.
     */
    private void refreshPage() {
        String url = page.getUrl();
        if (url != null && url.length() > 0) {
            if (url.charAt(0) == '#') {
                if ("#apps:1".equals(url)) {
                    page.navigate(url, null, true);
                }
                page.navigate(url, null, false);
            } else {
                PageLoader loader = new PageLoader(page);
                loader.setRequest(url, Strings.GET, null);
                EventBus.getInstance().post(loader);
            }
        }
    }

    /**
     * Does nothing when the page already shows #apps:1; otherwise asks the tab bar, if there is
     * one, to show the apps view for this page.
     */
    private void openHomepage() {
        String url = page.getUrl();
        if ("#apps:1".equals(url)) {
            return;
        }
        AppTabBar appBar = App.getInstance().getTabBar();
        if (appBar != null) {
            appBar.showApps(page);
        }
    }

    /**
     * Receives the answer from the channelUpdate dialog and acts only while an InfoForm is the
     * current screen. openmenu posts the same forced Message that is posted directly when
     * autoUpdate is off; any other command returns to the screen popped from ScreenStack.
     */
    public void handleCommand(CommandEvent event) {
        if (MainCanvas.getInstance().getCurrent() instanceof InfoForm) {
            String action = event.getCommand();
            if (action.equals("openmenu")) {
                Message msg = new Message(true);
                msg.forced = true;
                EventBus.getInstance().post(msg);
            } else {
                Displayable screen = ScreenStack.pop();
                Main.display.setCurrent(screen);
            }
        }
    }

    /**
     * The instanceof test also routes any other TextBox that has this object as its listener, not
     * just the address box.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == addressBox || displayable instanceof TextBox) {
            handleTextBoxCommand(command, displayable);
        }
    }

    /**
     * The current screen must be pushed before switching, so that a later ScreenStack.pop returns to
     * it rather than to the new screen.
     */
    private void showScreen(Displayable screen) {
        ScreenStack.push(Main.display.getCurrent());
        Main.display.setCurrent(screen);
    }

    private void handleTextBoxCommand(Command cmd, Displayable displayable) {
        String commandLabel = cmd.getLabel();
        if ("Войти".equals(commandLabel)) {
            String url = ((TextBox)displayable).getString();
            if (url != null && url.length() > 0) {
                if (!UrlUtil.hasScheme(url)) {
                    StringBuffer buf = new StringBuffer();
                    url = buf.append("http://").append(url).toString();
                }
                String resolved = UrlUtil.normalize(url);
                page.setUrl(resolved);
                Thread.yield();
                page.navigate(url, null, false);
            }
            Canvas canvas = MainCanvas.getInstance();
            canvas.setFullScreenMode(true);
            Main.display.setCurrent(canvas);
        } else if (commandLabel.equals("Cancel")) {
            app.setMenuOpen(true);
            Main.display.setCurrent(ScreenStack.pop());
            app.getMenu().dismiss();
        } else if (commandLabel.equals("Назад")) {
            app.setMenuOpen(true);
            Main.display.setCurrent(ScreenStack.pop());
        } else if ( commandLabel.equals("OK")) {
            app.setMenuOpen(true);
            Main.display.setCurrent(ScreenStack.pop());
            app.getMenu().dismiss();
        } else if ("Вставить".equals(commandLabel)) {
            TextBox box = (TextBox)displayable;
            // Pasting fills the box from the ClipboardPanel singleton and keeps the box on screen.
            ClipboardPanel.getInstance().pasteIntoBox(box);
        }
    }

    public void handleAction(String name, String action) {
        LinkHandler handler;
        if (name == null) {
            return;
        }
        handler = findHandler(name);
        if (handler != null) {
            if (action == null || action.length() == 0) {
                handler.handleCommand(name);
            } else {
                handler.handleAction(name, action);
            }
        } else if ("addBookmark".equals(name)) {
            int idx = action.indexOf("_:_");
            if (idx != -1) {
                String title = action.substring(0, idx);
                String url = action.substring(idx + " : ".length());
                BookmarkWindow bookmark = BookmarkWindow.getInstance();
                MainCanvas canvas = MainCanvas.getInstance();
                bookmark.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                bookmark.setEditedName(title);
                bookmark.setEditedUrl(url);
                bookmark.onSubmit();
            }
        }
    }
}
