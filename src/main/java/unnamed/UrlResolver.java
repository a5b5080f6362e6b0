package unnamed;

/** Resolves the addresses of links against their page and opens them. */
public class UrlResolver {

    /** The page shown in the browser window. */
    static Page currentPage() {
        TabSet tabs = App.getInstance().getTabSet();
        return tabs.getPage(tabs.getCurrentIndex());
    }

    /**
     * Resolves url against the page's address. Without a web page to resolve against (no page, or
     * an internal one) an address without its scheme is taken as typed, with "http://" added.
     */
    public static String resolve(Page page, String url) {
        if (url.length() == 0 || url.charAt(0) == '#' || UrlUtil.isAbsolute(url)) {
            return url;
        }
        if (page == null || page.getUrl() == null || page.getUrl().startsWith("#")) {
            return "http://" + url;
        }
        return UrlUtil.resolve(page.getUrl(), url);
    }

    /**
     * Opens the link in its page, or in the browser window when it is a row of a window (a bookmark
     * or history entry, whose address stands alone): its target, or its address.
     */
    public static void open(LinkNode link) {
        Page page = link.getPage();
        Page target = page != null ? page : currentPage();
        if (link.getTarget() != null) {
            link.getTarget().submit();
        } else if (link.getUrl() != null) {
            target.navigate(resolve(page, target.substitute(link.getUrl())), null, false);
        }
    }
}
