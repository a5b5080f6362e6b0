package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import net.dratek.gorilla.Main;

/**
 * A page of the browser window: the items parsed from its markup, its variables, images, radio
 * groups and timer, the address it shows and its own back/forward trail. Addresses that begin with
 * '#' are internal: "#apps:N" is tab N of the home screen, "#/path" a page of the program's
 * resources, "#err:..." an error page.
 */
public class Page extends Container {

    /** Slot of this page in the tab bar's per-page tabs. */
    public int index;

    private String url;
    private String address;
    private String sourceUrl;
    private String pendingMessage;
    private String title;
    private String status;
    private String docType = "wml";
    private String lastTag;
    private String nextUrl;
    private int refreshDelay;
    private byte state;
    private int loadStep;
    private boolean loading;
    private boolean itemsFocusable = true;
    private boolean fresh;
    private PageLoader loader;
    private Timer timer;
    private byte[] source;
    private final Hashtable variables = new Hashtable();
    private final Vector images = new Vector();
    private final Vector radioGroups = new Vector();
    private final Vector trail = new Vector();
    private int trailIndex = -1;
    private boolean walking;

    public Page() {
        super(new FlowLayout());
        getPadding().set(2, 2, 2, 2);
        getLayout().spacingY = PageSettings.interval - 1;
    }

    // ---- addresses

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrentUrl() {
        return url == null || url.startsWith("#") ? null : url;
    }

    /** Scheme and host of the current address, for addresses that start with '/'. */
    public String getBaseUrl() {
        String current = getCurrentUrl();
        if (current == null) {
            return "";
        }
        int start = current.indexOf("://");
        int end = current.indexOf('/', start < 0 ? 0 : start + 3);
        return end < 0 ? current : current.substring(0, end);
    }

    public String getAddress() {
        return address;
    }

    /** The address shown for the page; it enters the history and the page's trail. */
    public void setAddress(String address) {
        this.address = address;
        if (address == null || MainCanvas.suppressHistory) {
            return;
        }
        if (!address.startsWith("#")) {
            HistoryManager.getInstance().add(address);
        }
        pushHistory(address);
    }

    public void pushHistory(String address) {
        if (walking || trailIndex >= 0 && address.equals(trail.elementAt(trailIndex))) {
            return;
        }
        while (trail.size() > trailIndex + 1) {
            trail.removeElementAt(trail.size() - 1);
        }
        trail.addElement(address);
        trailIndex = trail.size() - 1;
    }

    public void setSourceUrl(String url) {
        sourceUrl = url;
    }

    public String getPendingUrl() {
        return sourceUrl;
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        App.getInstance().showStatus(this);
    }

    // ---- loading

    /**
     * Opens an address in this page. Internal addresses are shown at once; http addresses are
     * loaded by a PageLoader on the EventBus; other schemes go to the platform. Every load is
     * fresh, so reload changes nothing.
     */
    public void navigate(String address, String postData, boolean reload) {
        if (address == null || address.length() == 0) {
            return;
        }
        stopLoading();
        if (address.startsWith(Keys.appUrlPrefix)) {
            int id;
            try {
                id = Integer.parseInt(address.substring(Keys.appUrlPrefix.length()));
            } catch (NumberFormatException e) {
                return;
            }
            reset();
            url = address;
            AppTabBar.getInstance().selectTab(this, id);
            AppTabBar.getInstance().loadPage(this, id);
            shown(address);
        } else if (address.startsWith("#/")) {
            InputStream in = getClass().getResourceAsStream(address.substring(1));
            if (in == null) {
                return;
            }
            reset();
            url = address;
            attachStream(in);
            StreamUtil.close(in);
            prepareLoad();
            setAddress(address);
            shown(address);
        } else if (address.startsWith("http://") || address.startsWith("https://") || !UrlUtil.isAbsolute(address)) {
            PageLoader task = new PageLoader(this);
            task.setRequest(address, postData != null ? Strings.POST : Strings.GET, postData);
            EventBus.getInstance().post(task);
        } else if (!address.startsWith("appwin:")) {
            // "appwin:" names a window of the program, which its caller opens itself
            try {
                Main.getInstance().platformRequest(address);
            } catch (ConnectionNotFoundException e) {
            }
        }
    }

    private void shown(String address) {
        walking = false;
        loading = true;
        if (title == null) {
            title = address;
        }
        App.getInstance().updatePage(this, address);
        refresh();
    }

    public void goBack() {
        walk(-1);
    }

    public void goForward() {
        walk(1);
    }

    private void walk(int step) {
        int target = trailIndex + step;
        if (target >= 0 && target < trail.size()) {
            trailIndex = target;
            walking = true;
            navigate((String) trail.elementAt(target), null, false);
        }
    }

    public PageLoader getLoader() {
        return loader;
    }

    public void setLoader(PageLoader loader) {
        this.loader = loader;
    }

    /** True once the page shows a loaded address, and while a load runs. */
    public boolean isLoading() {
        return loading || loadStep > 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public byte getState() {
        return state;
    }

    /** Always accepted: the page takes the state at once. */
    public boolean setState(byte state) {
        this.state = state;
        return true;
    }

    public void resetState() {
        state = 0;
        walking = false;
    }

    public void setMode(byte mode) {
    }

    /** Step of the load: 0 idle, more while a load runs (it shows in the window's bar). */
    public void setLoadStep(int step) {
        loadStep = step;
        if (step > 0) {
            state = 1;
        } else {
            state = 0;
            walking = false;
        }
        App.getInstance().showProgress(this, step);
    }

    /** Stops the load that runs for this page. */
    public void stopLoading() {
        if (loader != null && loadStep > 0) {
            loader.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 0 asks whether the page may change now (no load runs); 1 says that a change did not happen. */
    public boolean guard(byte mode) {
        if (mode == 0) {
            return loadStep == 0;
        }
        repaint();
        return false;
    }

    /** Reads the markup of a load; prepareLoad parses it. */
    public void attachStream(InputStream in) {
        source = AppEntry.readAll(in);
    }

    /** Parses the markup read by attachStream into a new page; what the last markup defined goes. */
    public void prepareLoad() {
        clearContent();
        clearItems();
        parse(source);
        commitLayout();
        App.getInstance().focusFirst();
    }

    byte[] getSource() {
        return source;
    }

    /** Parses markup into the page: after reset() it adds to what is there, else it replaces it. */
    void parse(byte[] data) {
        if (!fresh) {
            clearItems();
        }
        fresh = false;
        source = data;
        if (data != null) {
            new WmlFormBuilder().parse(data, this);
        }
        getLayout().spacingY = PageSettings.interval - 1;
    }

    // ---- content

    /** Starts an empty page. */
    public void reset() {
        clearItems();
        clearContent();
        fresh = true;
    }

    /** Drops what the markup defined: variables, images, radio groups, title and timer. */
    public void clearContent() {
        variables.clear();
        images.removeAllElements();
        radioGroups.removeAllElements();
        title = null;
        nextUrl = null;
        refreshDelay = 0;
        docType = "wml";
    }

    public void clearItems() {
        clear();
        fresh = false;
        itemsFocusable = true;
        scrollTop();
    }

    private void scrollTop() {
        if (scrollBar != null) {
            scrollBar.setOffset(0);
        }
    }

    public void setScrollPosition(int position) {
        if (scrollBar != null) {
            scrollBar.setOffset(position);
        }
    }

    public void setMessage(TextMessage message) {
        add(message);
    }

    public void setFocusable(boolean focusable) {
        itemsFocusable = focusable;
    }

    void collectSelectable(Vector out) {
        if (itemsFocusable) {
            super.collectSelectable(out);
        }
    }

    public String getDocType() {
        return docType;
    }

    void setDocType(String type) {
        docType = type;
    }

    public String getLastTag() {
        return lastTag;
    }

    public void setLastTag(String tag) {
        lastTag = tag;
    }

    /** Ends the text run that the parser is collecting, before a go or postfield. */
    public void closePendingTag() {
        if (parser != null) {
            parser.flushText(this);
        }
    }

    MarkupHandler parser;

    // ---- variables

    public void setVariable(String name, String value) {
        if (name != null) {
            variables.put(name, value == null ? "" : value);
        }
    }

    /** The value of "$(name)" (or of a plain name); null when it is not set. */
    public String getProperty(String reference) {
        String name = reference;
        if (name.startsWith("$(") && name.endsWith(")")) {
            name = name.substring(2, name.length() - 1);
        }
        String value = (String) variables.get(name);
        return value == null || value.equals("$(" + name + ')') ? null : value;
    }

    /** Replaces each "$(name)" by its variable (empty when unset) and "$$" by "$". */
    public String substitute(String text) {
        if (text == null || text.indexOf('$') < 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '$') {
                out.append('$');
                i += 2;
            } else if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '(' && text.indexOf(')', i) > 0) {
                int end = text.indexOf(')', i);
                String name = text.substring(i + 2, end);
                int colon = name.indexOf(':');
                String value = getProperty(colon < 0 ? name : name.substring(0, colon));
                out.append(value == null ? "" : value);
                i = end + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    public void addRadioGroup(RadioGroup group) {
        radioGroups.addElement(group);
    }

    public RadioGroup findRadioGroup(String name) {
        for (int i = 0; i < radioGroups.size(); i++) {
            RadioGroup group = (RadioGroup) radioGroups.elementAt(i);
            if (group.name != null && group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    // ---- images

    /** The image of the address, made on first use. */
    ImageResource addImage(String src) {
        String address = UrlResolver.resolve(this, src);
        ImageResource image = findImage(address);
        if (image == null) {
            image = new ImageResource(address);
            images.addElement(image);
        }
        return image;
    }

    public ImageResource findImage(String address) {
        for (int i = 0; i < images.size(); i++) {
            ImageResource image = (ImageResource) images.elementAt(i);
            if (image.url.equals(address)) {
                return image;
            }
        }
        return null;
    }

    /** Addresses of the images still to load; null when there are none or images are off. */
    public String[] getImageUrls() {
        Vector list = new Vector();
        for (int i = 0; PageSettings.showImages && i < images.size(); i++) {
            ImageResource image = (ImageResource) images.elementAt(i);
            if (image.getData() == null && image.loaded) {
                list.addElement(image.url);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        String[] urls = new String[list.size()];
        list.copyInto(urls);
        return urls;
    }

    /** Puts the loaded images into their pictures. */
    public void refreshImages() {
        for (int i = 0; i < images.size(); i++) {
            ImageResource image = (ImageResource) images.elementAt(i);
            for (int j = 0; j < image.views.size(); j++) {
                ((PictureNode) image.views.elementAt(j)).setImage(PageSettings.showImages ? image.getImage() : null);
            }
        }
    }

    /** Forgets the loaded images (clear cache). */
    public void dropImages() {
        for (int i = 0; i < images.size(); i++) {
            ImageResource image = (ImageResource) images.elementAt(i);
            for (int j = 0; j < image.views.size(); j++) {
                ((PictureNode) image.views.elementAt(j)).setImage(null);
            }
        }
        images.removeAllElements();
    }

    // ---- timer

    public void setNextUrl(String url) {
        nextUrl = url;
    }

    void setRefreshDelay(int tenths) {
        refreshDelay = tenths;
    }

    public int getRefreshDelay() {
        return refreshDelay;
    }

    public String getRefreshInfo() {
        return UrlResolver.resolve(this, nextUrl);
    }

    public boolean shouldRefresh() {
        return nextUrl != null && refreshDelay > 0;
    }

    public void setAutoReload(boolean autoReload) {
    }

    public Timer getLoadTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setTimerHolder(Object holder) {
    }

    public void setRefreshState(int state) {
    }

    // ---- bookmarks

    /** The bookmarks of the default collection "0". */
    public Bookmark[] getBookmarks() {
        Collection root = Library.getInstance().getCollection("0");
        Bookmark[] marks = root == null ? null : root.getBookmarks();
        // an empty home folder lists nothing (null would keep what it listed before)
        return marks == null ? new Bookmark[0] : marks;
    }

    /** Lays the page out again and paints it. */
    public void refresh() {
        App.getInstance().commitLayout();
        repaint();
    }
}
