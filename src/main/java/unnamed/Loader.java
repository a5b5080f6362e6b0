package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;

import net.dratek.gorilla.Main;

/**
 * Builds the browser behind the splash: reads the stored records back (bookmarks, search history,
 * address history, settings, cookies, clipboard), creates the browser window and shows it with
 * the home page.
 */
public class Loader implements Runnable {

    public void run() {
        db store = db.getInstance();
        Library library = Library.getInstance();
        byte[] data = store.load("Gorilla.Bookmark");
        try {
            if (data == null) {
                library.initDefaults();
            } else {
                library.readFrom(new ByteArrayInputStream(data));
            }
        } catch (IOException e) {
            library.clearAll();
            library.initDefaults();
        }
        SearchScreen.loadHistory(store.load("Gorilla.OldSearch"));
        HistoryManager.getInstance().history = Serializer.readHistory(store.load("Gorilla.History"));
        Config.loadSettings();
        Config.loadTheme();
        CookieStore.getInstance().load(store.load("Gorilla.Cookies"));
        AppState.getInstance().load(store.load("Gorilla.Clipboard"));

        App app = App.getInstance();
        app.getTabSet().getPage(0).navigate("#apps:1", null, false);
        Displayable shown = Main.display.getCurrent();
        if (shown instanceof SplashCanvas) {
            SplashCanvas splash = (SplashCanvas) shown;
            // the splash runs its messages to the last one ("loaded") before the browser shows
            while (!splash.isDone()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            splash.stop();
        }
        app.setVisible(true);
        if (Main.getInstance().isSetupPending()) {
            MenuHandler.getInstance().handleCommand("netSetting");
        }
        Main.display.setCurrent(MainCanvas.getInstance());
    }
}
