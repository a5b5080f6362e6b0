package unnamed;

/**
 * The browser's settings. They are written by DeviceInfo.toBytes into the settings record and
 * read back by loadSettings. The addresses of the program's own services are settings too.
 */
public class Config {

    /** Timeout steps added for a page's own parsing (PageLoader). */
    public static final int TIMEOUT_STEPS = 2;

    /** Ask before the home channel is updated. */
    public static boolean autoUpdate;
    /** 0: no channel update after the second page load. */
    public static int channelUpdate = 1;
    public static int engineIndex;
    /** No settings were stored yet. */
    public static boolean firstRun = true;
    /** 0 direct connection, 1 through the WAP proxy. */
    public static int networkMode;
    /** Ask for compressed (gzip) transfer. */
    public static boolean optimizePages;
    public static boolean sendHeaders;
    /** Raised on every save of the settings window; the next request through the proxy clears it. */
    public static boolean settingsChanged;
    public static boolean settingsPending;
    public static boolean updateDisabled;

    /** The WAP proxy, "host:port"; the JVM property wap.proxy overrides it. */
    public static String proxy = "10.0.0.172:80";
    public static String channelUrl = "http://channel.wap.example/channel";
    public static String updateUrl = "http://update.wap.example/update";
    public static String statsUrl = "http://stats.wap.example/stats";
    public static final String version = "1.0";

    /** Version of the home-channel data in use. */
    public static long channelVersion;
    /** Answer of the last update check, e.g. "1.1 update". */
    public static String lastUpdate;
    /** Time of the last update check and the date the channel page is due. */
    public static long lastCheck;
    public static long channelDate;

    static {
        String override = System.getProperty("wap.proxy");
        if (override != null && override.length() > 0) {
            proxy = override;
        }
    }

    public static String getLastUpdate() {
        return lastUpdate;
    }

    /** Extra request headers, one "Name: value" per line. */
    public static String getHeaders() {
        return "X-Wap-Profile: \"http://wap.example/uaprof.xml\"";
    }

    /** Reads the settings record, if there is one. */
    public static void loadSettings() {
        byte[] data = db.getInstance().load("Gorilla.Settings");
        if (data != null) {
            firstRun = !DeviceInfo.read(data);
        }
    }

    /** Puts the stored colour scheme in use. */
    public static void loadTheme() {
        int index = DeviceInfo.getThemeIndex();
        Themes.current = Themes.palettes[index];
        DisplayState.nightMode = "Night mode ".equals(Themes.names[index]);
    }

    /** On the first start the settings window opens once the browser is up. */
    public static boolean needsSetup() {
        return firstRun;
    }
}
