package unnamed;

/**
 * Sends the address, the load time and the number of loaded pages to the statistics address.
 */
public class Statistics extends BaseLoader {

    private String url;
    private long duration;
    private int count;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLoadCount(int count) {
        this.count = count;
    }

    /** Returns true when the server answered. */
    public boolean execute() {
        return fetchText(Config.statsUrl + "?url=" + UrlEncoder.encode(url) + "&time=" + duration
                + "&count=" + count) != null;
    }
}
