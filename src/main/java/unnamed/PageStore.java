package unnamed;

/** Snapshots of a page: its markup, which restore parses back into a page. */
public class PageStore {

    public static byte[] load(Page page) {
        return page.getSource();
    }

    /** Parses the markup into the page; a page that was just reset keeps what was added since. */
    public static void restore(Page page, byte[] data) {
        page.parse(data);
        page.refresh();
    }
}
