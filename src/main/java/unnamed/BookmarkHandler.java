/*
 * Runs the bookmark menu commands. "permanentBookmark" fills the bookmark window's edit fields
 * from the current page and submits them at once. Any other command shows the collections in the
 * window over the whole canvas.
 */
package unnamed;

/** The bookmark commands of the menu: open the manager, or add the current page. */
public class BookmarkHandler implements LinkHandler {

    public void handleCommand(String command) {
        BookmarkWindow window = BookmarkWindow.getInstance();
        MainCanvas canvas = MainCanvas.getInstance();
        window.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        if ("permanentBookmark".equals(command)) {
            Page page = UrlResolver.currentPage();
            // A page without a URL gets an empty one, and that empty URL is also the name when the
            // title is null.
            String url = page.getUrl() == null ? "" : page.getUrl();
            window.setEditedName(page.getTitle() == null ? url : page.getTitle());
            window.setEditedUrl(url);
            window.onSubmit();
        } else {
            window.showFolders(Library.getInstance().getCollections());
            window.setVisible(true);
        }
    }

    public void handleAction(String name, String action) {
        handleCommand(name);
    }
}
