package unnamed;

/** How pages are shown. */
public class PageSettings {

    public static boolean underlineLinks = true;
    public static boolean colorPages = true;
    /** Line interval 1..3. */
    public static int interval = 2;
    /** Images are loaded and shown; the menu's closeImage turns them off. */
    public static boolean showImages = true;
}
