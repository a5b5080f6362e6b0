package unnamed;

/** Use Config.getHeaders for the next request instead of the page's own address. */
public class Flags {

    public static boolean useHeaders;
}
