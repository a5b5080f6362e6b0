/*
 * Builds the browser window once, as a singleton, and wires its parts together. The constructor
 * stacks the status line, the loading bar, the tab bar, the first page of the TabSet and the
 * soft-key bar, starts the soft-key bar on its own thread, builds the menu and applies the theme.
 * Commands from the menu and the soft keys arrive in handleCommand: "openmenu" pops the menu up
 * above the soft-key bar, and any other non-null command goes to MenuHandler. Loaders report
 * through showStatus and showProgress, and updatePage re-lays the window out after a page is
 * shown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The browser window: the status line and the loading bar, the tab bar (on the home screen), the
 * current page of its TabSet and the soft-key bar. The left soft key opens the main menu, whose
 * commands go to MenuHandler; the right one sends "rightbutton"; keys 1..5 open bookmarks 1..5.
 */
public class App extends Screen implements CommandHandler {

    /**
     * Created on the first getInstance call, since the constructor is private.
     */
    private static App instance;

    /** The address history. */
    public final HistoryManager navigator = HistoryManager.getInstance();

    private final TabSet tabs = new TabSet();
    private final TextNode statusLine = new TextNode("");
    private final ProgressBar progress = new ProgressBar();
    private final AppTabBar tabBar = AppTabBar.getInstance();
    private final ClockScreen softKeys = new ClockScreen();
    private final Menu menu = new Menu("Меню");

    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Children are added in this order, and only page 0 of the TabSet is added here.
     */
    private App() {
        statusLine.setFocusable(false);
        statusLine.setFillWidth(true);
        add(statusLine);
        add(progress);
        tabBar.refresh();
        add(tabBar);
        add(tabs.getPage(0));
        softKeys.setBackMode(true);
        softKeys.setListener(this);
        add(softKeys);
        // The soft-key bar is a Runnable that gets its own thread here, so each App starts exactly
        // one such thread.
        new Thread(softKeys).start();
        buildMenu();
        // Applying the theme comes last, once the status line exists to take the colours.
        reloadTheme();
    }

    private void buildMenu() {
        menu.setListener(this);
        addItem(menu, "Перейти", "toURL");
        addItem(menu, "Поиск", "search");
        addItem(menu, "Назад", "back");
        addItem(menu, "Вперёд", "forward");
        addItem(menu, "Обновить", "refresh");
        addItem(menu, "Домой", "homepage");
        addItem(menu, "История", "history");
        Menu bookmarks = new Menu("Закладки");
        addItem(bookmarks, "Мои закладки", "myBookMark");
        addItem(bookmarks, "Менеджер закладок", "bookMark");
        addItem(bookmarks, "Добавить страницу", "permanentBookmark");
        menu.add(bookmarks);
        Menu clipboard = new Menu("Буфер обмена");
        addItem(clipboard, "Текст ссылки", "currentLinkText");
        addItem(clipboard, "Адрес ссылки", "currentLinkURL");
        addItem(clipboard, "Текст страницы", "pageText");
        addItem(clipboard, "Открыть буфер", "Clipboard");
        menu.add(clipboard);
        Menu tools = new Menu("Сервис");
        addItem(tools, "Настройки", "netSetting");
        addItem(tools, "Цветовые схемы", "displaySkin");
        addItem(tools, "Очистить Cookie", "cleanCookie");
        addItem(tools, "Очистить Историю", "cleanHistory");
        addItem(tools, "Очистить Кэш", "cleanCache");
        addItem(tools, "Отключить изображения", "closeImage");
        addItem(tools, "Обновить канал", "channelUpdate");
        addItem(tools, "Проверить обновление", "update");
        addItem(tools, "Форум", "gorillabbs");
        menu.add(tools);
        Menu help = new Menu("Помощь");
        addItem(help, "Справка", "helpQuestion");
        addItem(help, "О программе", "about");
        addItem(help, "Горячие клавиши", "shortkey");
        addItem(help, "Советы", "helper");
        menu.add(help);
        addItem(menu, "Выход", "exit");
    }

    /**
     * The command string is what later reaches handleCommand and, from there, MenuHandler.
     */
    private static void addItem(Menu target, String label, String command) {
        MenuItem item = new MenuItem(label);
        item.setCommand(command);
        target.add(item);
    }

    public TabSet getTabSet() {
        return tabs;
    }

    public AppTabBar getTabBar() {
        return tabBar;
    }

    public Menu getMenu() {
        return menu;
    }

    /** Whether the left soft key offers the menu. */
    public void setMenuOpen(boolean open) {
        softKeys.setHasMenu(open);
    }

    public ProgressBar getProgressBar() {
        return progress;
    }

    /** A page was shown at url: the tab bar shows on the home screen only. */
    public void updatePage(Page page, String url) {
        // A null url hides the tab bar, as does any address outside the app prefix.
        tabBar.setVisible(url != null && url.startsWith(Keys.appUrlPrefix));
        showStatus(page);
        commitLayout();
        focusFirst();
        repaint();
    }

    /** The status line shows the load's step, or the page's title when nothing loads. */
    void showStatus(Page page) {
        // A running load (state 1) with a status text shows that text. Otherwise a non-empty title
        // is shown, then the address, and "" when the page has no address.
        String title = page.getTitle();
        String text = page.getState() == 1 && page.getStatus() != null ? page.getStatus()
                : title != null && title.length() > 0 ? title : page.getAddress() == null ? "" : page.getAddress();
        // one line: a longer text is cut at the width of the screen
        int room = MainCanvas.getInstance().getWidth() - 4;
        // Drops one trailing character at a time until the text fits the screen width minus 4. On
        // a 240-pixel screen the room is 236. The loop stops at one character, even if that
        // character is still wider than the room.
        while (text.length() > 1 && statusLine.getFont().stringWidth(text) > room) {
            text = text.substring(0, text.length() - 1);
        }
        statusLine.setText(text);
    }

    void showProgress(Page page, int step) {
        // The bar shows only two values here, 50 while a step is running and 0 when done. Clearing
        // the page status at the end makes showStatus fall back to the title.
        progress.setValue(step > 0 ? 50 : 0);
        if (step > 0) {
            softKeys.showStop();
        } else {
            softKeys.showMenu();
            page.setStatus(null);
        }
    }

    /** Puts the colour scheme and night mode in use. */
    public void reloadTheme() {
        statusLine.setForeground(new ColorStyle(Palette.getColor(4)));
        statusLine.setBackground(new ColorStyle(Palette.getColor(0)));
        MainCanvas.getInstance().setNightMode(DisplayState.nightMode);
        repaint();
    }

    /**
     * Re-applies the palette and night mode each time the window becomes active, so the values in
     * effect at that moment are used.
     */
    public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            reloadTheme();
        }
    }

    public void handleCommand(CommandEvent event) {
        String command = event.getCommand();
        if ("openmenu".equals(command)) {
            // Puts the menu's bottom edge at the top of the soft-key bar, one pixel in from the
            // window's left edge.
            menu.showAt(x + 1, softKeys.y - menu.getSize().height, false);
        } else if (command != null) {
            MenuHandler.getInstance().handleCommand(command);
        }
    }

    protected void handleKey(KeyEvent event) {
        int key = event.getKeyCode();
        // Releases and repeats return here without reaching the tab bar or the superclass.
        if (event.getCode() != KeyEvent.PRESSED) {
            return;
        }
        // The key code is the digit character, so the key '3' sends "bookmark3".
        if (key >= '1' && key <= '5') {
            MenuHandler.getInstance().handleCommand("bookmark" + (char) key);
            event.consume();
        } else if ((key == Canvas.LEFT || key == Canvas.RIGHT) && tabBar.isVisible()) {
            tabBar.handleKey(event);
        } else {
            super.handleKey(event);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The tab bar is painted after the rest, so it lies over whatever super.paint drew in its
        // area. The translation lets paintTabBar draw from the bar's own top, and it is undone
        // before tabBar.paint.
        if (tabBar.isVisible() && tabBar.height > 0) {
            g.translate(0, tabBar.y);
            tabBar.paintTabBar(g);
            g.translate(0, -tabBar.y);
            tabBar.paint(g);
        }
    }
}
