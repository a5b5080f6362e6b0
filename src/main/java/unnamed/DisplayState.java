package unnamed;

/** Whether the night scheme is in use (set by ThemeMenu, read by the tab bar). */
public class DisplayState {

    public static boolean nightMode;
}
