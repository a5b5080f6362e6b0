package unnamed;

/** Resolves the addresses of links against their page and opens them. */
public class UrlResolver {

    /** The page shown in the browser window. */
    static Page currentPage() {
        TabSet tabs = App.getInstance().getTabSet();
        return tabs.getPage(tabs.getCurrentIndex());
    }

    public static String resolve(Page page, String url) {
        if (url.length() > 0 && url.charAt(0) == '#' || page == null || page.getUrl() == null
                || page.getUrl().startsWith("#") || UrlUtil.isAbsolute(url)) {
            return url;
        }
        return UrlUtil.resolve(page.getUrl(), url);
    }

    /** Opens the link in its page (or in the browser window): its target, or its address. */
    public static void open(LinkNode link) {
        Page page = link.getPage();
        if (page == null) {
            page = currentPage();
        }
        if (link.getTarget() != null) {
            link.getTarget().submit();
        } else if (link.getUrl() != null) {
            page.navigate(resolve(page, page.substitute(link.getUrl())), null, false);
        }
    }
}
