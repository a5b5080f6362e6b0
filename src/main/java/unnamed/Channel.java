package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Shows the channel page in the current page, at most once a day.
 */
public class Channel extends BaseLoader {

    /** True when the channel page is due. */
    public static boolean isDue() {
        return System.currentTimeMillis() >= Config.channelDate;
    }

    /** Returns true when the channel page was shown. */
    public boolean execute() {
        Config.channelDate = System.currentTimeMillis() + 86400000L;
        String[] answer = Message.askChannel(this, 0);
        if (answer == null) {
            return false;
        }
        byte[] data;
        try {
            data = answer[1].getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        TabSet tabs = App.getInstance().getTabSet();
        Page page = tabs.getPage(tabs.getCurrentIndex());
        PageStore.restore(page, data);
        App.getInstance().updatePage(page, page.getUrl());
        return true;
    }
}
