package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Fetches the home-channel data. The answer's first line is the server's channel version, the rest
 * is the new data of the home tab (WML); newer data, or any data when forced, replaces the home
 * tab's data and is kept in the "Gorilla.Channel" record.
 */
public class Message extends BaseLoader {

    /** Takes the data whatever its version. */
    public boolean forced;

    private final boolean refresh;

    /**
     * @param refresh show the home tab again when it is the current page
     */
    public Message(boolean refresh) {
        this.refresh = refresh;
    }

    /** Asks the channel address: {version, data}, or null when the answer brings no data. */
    static String[] askChannel(BaseLoader loader, long known) {
        String answer = loader.fetchText(Config.channelUrl + "?v=" + known);
        int end = answer == null ? -1 : answer.indexOf('\n');
        if (end < 0 || end + 1 == answer.length()) {
            return null;
        }
        return new String[] {answer.substring(0, end).trim(), answer.substring(end + 1)};
    }

    /** Returns true when new data was stored. */
    public boolean execute() {
        String[] answer = askChannel(this, forced ? 0 : Config.channelVersion);
        if (answer == null) {
            return false;
        }
        long version;
        byte[] data;
        try {
            version = Long.parseLong(answer[0]);
            data = answer[1].getBytes("UTF-8");
        } catch (NumberFormatException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        if (version <= Config.channelVersion && !forced) {
            return false;
        }
        AppRegistry.getInstance().getAt(1).setData(data, false);
        db.getInstance().save("Gorilla.Channel", data);
        Config.channelVersion = version;
        if (refresh) {
            TabSet tabs = App.getInstance().getTabSet();
            Page page = tabs.getPage(tabs.getCurrentIndex());
            if ("#apps:1".equals(page.getUrl())) {
                page.navigate("#apps:1", null, false);
            }
        }
        return true;
    }
}
