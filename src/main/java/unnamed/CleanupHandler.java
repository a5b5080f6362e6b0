/*
 * Runs one cleanup command and confirms it with a message. An unknown command returns before any
 * message is shown.
 */
package unnamed;

import net.dratek.gorilla.Main;

/** The cleanup commands: cookies, history, the cache of the page's images, and images off. */
public class CleanupHandler implements LinkHandler {

    public void handleCommand(String command) {
        Page page = UrlResolver.currentPage();
        String done;
        if ("cleanCookie".equals(command)) {
            CookieStore.getInstance().clear();
            done = "Cookie очищены";
        } else if ("cleanHistory".equals(command)) {
            HistoryManager.getInstance().clear();
            done = "История очищена";
        } else if ("cleanCache".equals(command)) {
            page.dropImages();
            done = "Кэш очищен";
        } else if ("closeImage".equals(command)) {
            // showImages is a static page setting, so images go off for every page, not only this
            // one; this page is then refreshed to apply it.
            PageSettings.showImages = false;
            page.refreshImages();
            page.refresh();
            done = "Изображения отключены";
        } else {
            return;
        }
        Main.getInstance().showMessage(done, null, false);
    }

    public void handleAction(String name, String action) {
        handleCommand(name);
    }
}
