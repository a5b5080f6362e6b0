/*
 * Drives two entry screens for a browser tab: a text box that reads an address and loads it in the
 * current tab, and a search form that builds a query URL for one of three engines and loads that.
 * The fire key opens one or the other depending on the mode string. The query, last address, form
 * items and a five-slot search history are static, so every instance shares them and they last
 * between openings. The history must be set up through loadHistory or getHistoryBytes before the
 * search form is shown. Each dialog pushes the current displayable on ScreenStack, and each exit
 * path pops it back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.dratek.gorilla.Main;

public class SearchScreen extends BaseScreen
        implements CommandListener, ItemCommandListener, ItemStateListener {
    
    /**
     * Registers a prototype instance when the class loads; the value registerType returns becomes
     * this screen's id.
     */
    public static final int SCREEN_ID = registerType(new SearchScreen());
    // last url from "Address" item
    private static String lastUrl;
    // last query string for "Search" item
    private static String lastQuery = "";
    // text field for ENTER query
    private static TextField queryField;
    // choice group for select a search engine
    private static ChoiceGroup engineChoice;
    // choice group for show search history
    private static ChoiceGroup historyChoice;
    // search engines
    private static final String[] engineNames = new String[] {
        "poiskovik.ws",
        "Google",
        "Yahoo",
    };
    // history search array
    private static String[] history;
    // flag indicated to switch search history item to query text field
    private static boolean historyPicked;

public int getScreenType() {
    return Constants.SEARCH_SCREEN;
}

public SearchScreen() {
    this("");
}

public SearchScreen(final String mode) {
    super(mode);
    this.state = 1;
}

/**
 * In "search" mode the search form opens; in any other mode the address box opens. Every event of
 * the fire key triggers a refresh.
 */
protected void handleKey(final KeyEvent event) {
    super.handleKey(event);
    if (event.getKeyCode() == Canvas.FIRE) {
        // Dialogs open only on the press event.
        if (event.getCode() == KeyEvent.PRESSED) {
            if ("search".equals(getMode())) {
                this.showSearchForm();
            }
            else {
                this.showAddressInput();
            }
        }
        this.refresh();
    }
}

/**
 * Builds a fresh address box each time. Input mode 1 gives a masked, empty field with no paste
 * command. Otherwise "to_url" mode prefills the last loaded address and offers paste. Any non-null
 * mode other than "search" that has initial text then replaces the content with that text, masked
 * mode included. Every box accepts up to 1024 characters.
 */
public void showAddressInput() {
    final int inputMode = super.getInputMode();
    final String mode = getMode();
    final String initial = getInitialText();
    TextBox textBox;
    if (inputMode == 1) {
        textBox = new TextBox("Введите адрес", "", 1024, TextField.PASSWORD);
    }
    else {
        if ("to_url".equals(mode)) {
            textBox = new TextBox("Введите адрес", SearchScreen.lastUrl, 1024, TextField.ANY);
            textBox.addCommand(new Command("Вставить", Command.ITEM, 1));
        }
        else {
            textBox = new TextBox("Введите адрес", "", 1024, TextField.ANY);
        }
    }
    if (mode != null && !"search".equals(mode) && initial != null) {
        textBox.setString(initial);
    }
    textBox.addCommand(new Command("Ок", Command.OK, 0));
    // The exit label starts with a digit, and commandAction matches the same string exactly, so
    // both must change together.
    textBox.addCommand(new Command("2Отмена", Command.EXIT, 1));
    textBox.setCommandListener(this);
    // The screen shown now is pushed so that OK and cancel can return to it with ScreenStack.pop.
    ScreenStack.push(Main.display.getCurrent());
    Main.display.setCurrent(textBox);
}

/**
 * Builds the form from static state: the query field is labelled with the current engine name and
 * prefilled with the last query, and the engine group starts on Config.engineIndex. The history
 * popup is added only when slot 0 holds text; since addToHistory fills slots from 0 upward, that
 * slot is empty only while the history is empty.
 */
public void showSearchForm() {
    final Form form = new Form("Поиск");
    SearchScreen.queryField = new TextField(SearchScreen.engineNames[Config.engineIndex] + ':', null, 100, TextField.ANY);
    SearchScreen.queryField.setString(SearchScreen.lastQuery);
    SearchScreen.engineChoice = new ChoiceGroup("Поисковый движок :", Choice.EXCLUSIVE, SearchScreen.engineNames, null);
    SearchScreen.engineChoice.setSelectedIndex(Config.engineIndex, true);
    form.append(SearchScreen.queryField);
    form.append(SearchScreen.engineChoice);

    // search history
    if (SearchScreen.history[0].length() != 0) {
        SearchScreen.historyPicked = false;
        // Entries are listed from slot 4 down, so when history is full the
        // newest entry comes first. Empty slots are skipped.
        SearchScreen.historyChoice = new ChoiceGroup("История поиска :", Choice.POPUP);
        for (int i = 4; i >= 0; --i) {
            if (SearchScreen.history[i].length() != 0) {
                SearchScreen.historyChoice.append(SearchScreen.history[i], null);
            }
        }
        form.append(SearchScreen.historyChoice);
        SearchScreen.historyChoice.addCommand(new Command("Выбрать", Command.OK, 0));
        SearchScreen.historyChoice.addCommand(new Command("Отмена", Command.EXIT, 0));
        SearchScreen.historyChoice.setItemCommandListener(this);
    }

    // Command types do not match their roles: search uses CANCEL and paste uses OK. commandAction
    // dispatches by label only, so the labels are what must stay in step.
    form.addCommand(new Command("Поиск", Command.CANCEL, 0));
    form.addCommand(new Command("Вставить", Command.OK, 0));
    form.addCommand(new Command("Назад", Command.EXIT, 0));
    form.setItemStateListener(this);
    form.setCommandListener(this);
    ScreenStack.push(Main.display.getCurrent());
    Main.display.setCurrent(form);
}

/**
 * Dispatches first on the kind of displayable and then on the command label; labels must equal the
 * strings given when the commands were created.
 */
public void commandAction(final Command cmd, final Displayable displayable) {
    final String label = cmd.getLabel();
    if (displayable instanceof Form) {
        if ("Поиск".equals(label)) {
            final String value = SearchScreen.queryField.getString();
            // An empty query shows a message and leaves the form open without touching the engine
            // selection.
            if (value == null || value.length() == 0) {
                Main.getInstance().showMessage("Нет записи ввода!", null, true);
                return;
            }
            // The chosen engine is stored only when a search actually runs, so leaving with back
            // keeps the previous engine.
            Config.engineIndex = SearchScreen.engineChoice.getSelectedIndex();

            this.performSearch();
        }
        else if (label.equals("Назад")) {
            Main.display.setCurrent(ScreenStack.pop());
        }
        else if ("Вставить".equals(label)) {
            ClipboardPanel.getInstance().pasteIntoField(SearchScreen.queryField);
        }
    }
    else if (displayable instanceof TextBox) {
        if (label.equals("Ок")) {
            final String url = ((TextBox)displayable).getString();
            // An empty entry clears the stored input text and returns to the previous screen
            // without loading anything.
            if (url.length() == 0) {
                this.setInputText("");
                Main.display.setCurrent(ScreenStack.pop());
                return;
            }

            // The input text is stored and the previous screen restored before loading, so
            // navigation starts from the screen underneath.
            this.setInputText(url);
            this.refresh();
            Main.display.setCurrent(ScreenStack.pop());

            // load url
            final String mode = this.getMode();
            if (mode != null) {
                // Here the mode is trimmed and lower-cased before comparing, so " To_Url "
                // matches, while showAddressInput compares the mode exactly.
                if ("to_url".equals(mode.trim().toLowerCase())) {
                    final String address = url.trim();
                    if (address.length() == 0) return;
                    // save this url
                    SearchScreen.lastUrl = url;

                    // prefix "http://" if the address has no scheme
                    final String fullUrl = UrlUtil.hasScheme(address)
                            ? address : "http://" + address;

                    // and fetch data
                    final TabSet tabSet = App.getInstance().getTabSet();
                    // Loads into the page of the currently selected tab.
                    tabSet.getPage(tabSet.getCurrentIndex()).navigate(fullUrl, null, false);
                }
            }
        }
        else if (label.equals("2Отмена")) {
            Main.display.setCurrent(ScreenStack.pop());
        }
        else if ("Вставить".equals(label)) {
            final TextBox box = (TextBox)displayable;
            ClipboardPanel.getInstance().pasteIntoBox(box);
        }
    }
}

/**
 * Reacts only to choice groups. An engine change relabels the query field with the new engine
 * name. A history pick appends the picked entry to the query after a space, or uses it alone when
 * the query is empty, and stores the result as lastQuery. Query "weather" plus picked "news" gives
 * "weather news".
 */
public void itemStateChanged(final Item item) {
    if (!(item instanceof ChoiceGroup)) {
        return;
    }
    if (item == SearchScreen.engineChoice) {
        SearchScreen.queryField.setLabel(SearchScreen.engineNames[SearchScreen.engineChoice.getSelectedIndex()] + ':');
    }

    // history!
    if (item == SearchScreen.historyChoice) {
        // Once set, commandAction(Command, Item) ignores every item command until showSearchForm
        // clears the flag.
        SearchScreen.historyPicked = true;
        if (SearchScreen.queryField.getString().length() != 0) {
            SearchScreen.lastQuery = SearchScreen.queryField.getString() + ' ' + SearchScreen.historyChoice.getString(SearchScreen.historyChoice.getSelectedIndex());
            SearchScreen.queryField.setString(SearchScreen.lastQuery);
        }
        else {
            SearchScreen.lastQuery = SearchScreen.historyChoice.getString(SearchScreen.historyChoice.getSelectedIndex());
            SearchScreen.queryField.setString(SearchScreen.lastQuery);
        }
    }

    // This notifies the form's listener, which is this method again; that call returns at once
    // because the query field is not a choice group.
    SearchScreen.queryField.notifyStateChanged();

    this.refresh();
}

/**
 * Pops the form first and reads the search type property of the current tab's page. It then
 * records the query as lastQuery, as input text and as a history entry, picks a URL template by
 * engine index and search type, and loads the result in that page. The engine index comes from
 * Config, which commandAction sets just before the call.
 */
private void performSearch() {
    String searchUrl = null;

    Main.display.setCurrent(ScreenStack.pop());
    final TabSet tabSet = App.getInstance().getTabSet();
    final Page page = tabSet.getPage(tabSet.getCurrentIndex());
    final String stype = page.getProperty("$(stype)");

    String text = SearchScreen.queryField.getString();
    // save last query
    SearchScreen.lastQuery = text;

    // проверяем историю
    this.setInputText(text);
    this.addToHistory(text);

    switch (Config.engineIndex) {
        // poiskovik.ws
        case 0: {
            // For engines 0 and 1, a set type other than "picture", "news" or "pages" leaves
            // searchUrl null and nothing is loaded; only a missing type falls back to page search.
            if (stype != null) {
                if ("picture".equals(stype)) {
                    searchUrl = "http://wap.baidu.com/img??para=&pn=3&ct=1&ssid=0&pi=0&code=wml&word=$(search)&from=0";
                }
                if ("news".equals(stype)) {
                    searchUrl = "http://wap.baidu.com/news??pn=10&bd_page_type=0&ct=1&ssid=0&pi=0&word=$(search)&from=0";
                }
                if ("pages".equals(stype)) {
                    searchUrl = "http://poiskovik.ws/?search=$(search)&x=0&y=0";
                }
            }
            else {
                searchUrl = "http://poiskovik.ws/?search=$(search)&x=0&y=0";
            }
            break;
        }
        // Google
        case 1: {
            if (stype != null) {
                if ("picture".equals(stype)) {
                    searchUrl = "http://www.google.com/m/search?mrestrict=xhtml&q=$(search)&btnG=%E6%90%9C%E7%B4%A2&site=images";
                }
                if ("news".equals(stype)) {
                    searchUrl = "http://www.google.com/m/news?hl=en&output=wml&q=$(search)";
                }
                if ("pages".equals(stype)) {
                    searchUrl = "http://www.google.com/m/search?mrestrict=xhtml&q=$(search)&btnG=%E6%90%9C%E7%B4%A2&site=search";
                }
            }
            else {
                searchUrl = "http://www.google.com/m/search?mrestrict=xhtml&q=$(search)&btnG=%E6%90%9C%E7%B4%A2&site=search";
            }
            break;
        }
        // Yahoo!
        case 2: {
            // Engine 2 ignores the search type.
            searchUrl = "http://us.m2.yahoo.com/w/onesearch?_tsrc=yahoo&_lang=en&p=$(search)&submit=oneSearch";

            break;
        }
        default: {
            break;
        }
    }

    // загружаем УРЛ
    if (searchUrl == null || searchUrl.trim().length() == 0) return;
    
    // replace $(search)
    int ix = searchUrl.indexOf("$(search)");
    final StringBuffer url = new StringBuffer();
    url.append(searchUrl.substring(0, ix));
    url.append(UrlEncoder.encode(text.trim()));
    url.append(searchUrl.substring(ix + "$(search)".length()));
    searchUrl = url.toString();
    url.setLength(0);

    // and fetch data
    page.navigate(searchUrl, null, false);
}

/**
 * The value goes into the first slot that is empty or already equal to it, so a repeated query
 * keeps its place, and slots fill from 0 upward. When all five hold other queries, slot 0 is
 * dropped, slots 1 to 4 shift down and the value lands in slot 4: [a,b,c,d,e] plus f becomes
 * [b,c,d,e,f].
 */
private void addToHistory(final String value) {
    boolean needShift = true;
    for (int i = 0; i < 5; ++i) {
        if (SearchScreen.history[i].length() == 0 || SearchScreen.history[i].equals(value)) {
            needShift = false;
            SearchScreen.history[i] = value;
            break;
        }
    }
    if (needShift) {
        final String[] temp = new String[5];
        temp[4] = value;
        System.arraycopy(SearchScreen.history, 1, temp, 0, 4);
        System.arraycopy(temp, 0, SearchScreen.history, 0, 5);
    }
}

/**
 * Writes the five slots as modified UTF-8 strings in slot order, first creating five empty slots
 * if the history was never set up. loadHistory reads the same layout. Any failure is rethrown
 * unchecked through sneakyThrow.
 */
public static byte[] getHistoryBytes() {
    try {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bo);
        if (SearchScreen.history == null) {
            SearchScreen.history = new String[5];
            for (int i = 0; i < SearchScreen.history.length; ++i) {
                SearchScreen.history[i] = "";
            }
        }
        for (int j = 0; j < 5; ++j) {
            out.writeUTF(SearchScreen.history[j]);
        }
        final byte[] data = bo.toByteArray();
        StreamUtil.close(out);
        StreamUtil.close(bo);
        return data;
    }
    catch (final Throwable thrown) {
        throw sneakyThrow(thrown);
    }
}

/**
 * Always leaves history non-null with five slots, even for null or empty data. Reading stops at
 * the first IOException, so slots read before it keep their new values and the rest keep their old
 * ones.
 */
public static void loadHistory(final byte[] data) {
    if (SearchScreen.history == null) {
        SearchScreen.history = new String[5];
        for (int i = 0; i < 5; ++i) {
            SearchScreen.history[i] = "";
        }
    }
    if (data == null || data.length == 0) {
        return;
    }
    final ByteArrayInputStream bi = new ByteArrayInputStream(data);
    final DataInputStream in = new DataInputStream(bi);
    try {
        for (int j = 0; j < 5; ++j) {
            SearchScreen.history[j] = in.readUTF();
        }
    }
    catch (IOException ex) {
        return;
    }
    finally {
        StreamUtil.close(in);
        StreamUtil.close(bi);
    }
}

/**
 * Handles the select command on the history popup the same way as a history choice change: the
 * entry is appended after a space, or used alone when the query is empty.
 */
public void commandAction(final Command cmd, final Item item) {
    if (SearchScreen.historyPicked) {
        return;
    }
    if (item == SearchScreen.historyChoice && cmd.getLabel().equals("Выбрать")) {
        if (SearchScreen.queryField.getString().length() != 0) {
            SearchScreen.lastQuery = SearchScreen.queryField.getString() + ' ' + SearchScreen.historyChoice.getString(SearchScreen.historyChoice.getSelectedIndex());
            SearchScreen.queryField.setString(SearchScreen.lastQuery);
        }
        else {
            SearchScreen.lastQuery = SearchScreen.historyChoice.getString(SearchScreen.historyChoice.getSelectedIndex());
            SearchScreen.queryField.setString(SearchScreen.lastQuery);
        }
        this.refresh();
    }
}

// rethrows a checked exception without declaring it
private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to the type parameter is unchecked and erased, so the original Throwable is thrown
    // unchanged. The RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
}
}
