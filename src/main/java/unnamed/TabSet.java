package unnamed;

/** The pages of the browser window and which one is shown. */
public class TabSet {

    private final Page[] pages = {new Page()};
    private int current;

    public Page getPage(int index) {
        return pages[index];
    }

    public int getCurrentIndex() {
        return current;
    }
}
