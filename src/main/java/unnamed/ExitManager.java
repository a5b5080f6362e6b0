/*
 * Asks the user to confirm leaving, and writes the application's state to storage before the
 * MIDlet ends. requestExit shows a two-button dialog whose listener is this singleton, so the
 * answer comes back to handleCommand. saveAndExit stores bookmarks, search history, navigation
 * history, settings, cookies and the clipboard, each as its own named record in db. It then closes
 * db, shuts down the event bus and calls notifyDestroyed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.midlet.MIDletStateChangeException;

import net.dratek.gorilla.Main;

public class ExitManager implements CommandHandler {

    private static ExitManager instance = null;
    private static InfoForm confirmDialog;

    private ExitManager() {
    }

    /**
     * Lazily creates the one shared instance; the dialog field is static as well, so every caller
     * works on the same dialog.
     */
    public static ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    /**
     * An existing dialog is reused; only its labels, title, message and listener are set again.
     */
    void buildExitConfirm() {
        if (confirmDialog == null) {
            confirmDialog = new InfoForm();
        }

        confirmDialog.setLeftLabel("Да");
        confirmDialog.setRightLabel("Нет");
        confirmDialog.setTitle("Выйти");
        confirmDialog.setBody("Вы действительно хотите выйти из приложения?");
        confirmDialog.setListener(this);
    }

    private static void saveBookmarks(Library library) {
        try {
            byte[] data = library.toBytes();
            db.getInstance().save("Gorilla.Bookmark", data);
        } catch (IOException e) {
        }

    }

    private static void saveClipboard(AppState clip) {
        try {
            byte[] data = clip.toBytes();
            db.getInstance().save("Gorilla.Clipboard", data);
        } catch (IOException e) {
        }
    }

    /**
     * DeviceInfo.saved becomes true here only when the settings record was written without an
     * exception.
     */
    private static void saveSettings() {
        try {
            byte[] data = DeviceInfo.toBytes();
            db.getInstance().save("Gorilla.Settings", data);
            DeviceInfo.saved = true;
        } catch (Exception e) {
        }
    }

    private static void saveCookies(CookieStore mgr) {
        try {
            byte[] data = mgr.toBytes();
            db.getInstance().save("Gorilla.Cookies", data);
        } catch (Exception e) {
        }
    }

    /**
     * handleCommand drops the dialog when the answer is not "openmenu", so the next request builds
     * a new one here.
     */
    public void requestExit() {
        if (confirmDialog == null) {
            buildExitConfirm();
        }
        confirmDialog.onShow();
    }

    /**
     * Main.destroyApp calls it: for the dialog's answer and for the platform's own ending of the
     * MIDlet.
     * The store is closed only after every save. Each save drops its own failure, so the exit
     * carries on to notifyDestroyed.
     */
    public static void saveAndExit() {
        try {
            saveBookmarks(Library.getInstance());
            saveOldSearch();
            saveHistory();
            saveSettings();
            saveCookies(CookieStore.getInstance());
            System.gc();

            DeviceInfo.saved = true;
            saveClipboard(AppState.getInstance());
            db.getInstance().close();
            EventBus.getInstance().shutdown();
            Main.getInstance().notifyDestroyed();
        } catch (Exception e) {
        }
    }

    private static void saveHistory() {
        try {
            byte[] data = Serializer.writeHistory(App.getInstance().navigator.history);
            db.getInstance().save("Gorilla.History", data);
        } catch (Exception e) {
        }
    }

    public void handleCommand(CommandEvent c) {
        String act = c.getCommand();
        // "openmenu" ends the MIDlet through destroyApp, which saves the state, and notifyDestroyed.
        // Any other command closes and discards the dialog.
        if (act.equals("openmenu")) {

            try {
                Main.getInstance().destroyApp(true);
            } catch (MIDletStateChangeException e) {
            }
            // The MIDletStateChangeException is swallowed above so that notifyDestroyed is still
            // reached.
            Main.getInstance().notifyDestroyed();
        } else {
            confirmDialog.onHide();
            confirmDialog = null;
        }
    }

    private static void saveOldSearch() {
        try {
            byte[] data = SearchScreen.getHistoryBytes();
            db.getInstance().save("Gorilla.OldSearch", data);
        } catch (Exception e) {
        }
    }
}
