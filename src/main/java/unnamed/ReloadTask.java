package unnamed;

import java.util.TimerTask;

/** The WML timer of a card: when it runs out the page opens its next address. */
public class ReloadTask extends TimerTask {

    private final Page page;
    private final String url;

    public ReloadTask(Page page, String url) {
        this.page = page;
        this.url = url;
    }

    public void run() {
        page.navigate(url, null, false);
    }
}
