package unnamed;

/**
 * The update check: asks the update address which version is the latest and keeps the answer in
 * Config.lastUpdate. A forced check (the menu's "update") offers a newer version at once.
 */
public class Throttle extends BaseLoader {

    private final boolean forced;

    public Throttle(boolean forced) {
        this.forced = forced;
    }

    /**
     * True when period ms have passed since the last check; the check time is then set to now, so
     * this is true once per period.
     */
    public static boolean allow(long period) {
        long now = System.currentTimeMillis();
        if (now - Config.lastCheck >= period) {
            Config.lastCheck = now;
            return true;
        }
        return false;
    }

    /** The answer's lines: latest version, download address, "update" or "current". */
    public boolean execute() {
        String answer = fetchText(Config.updateUrl + "?version=" + Config.version);
        if (answer == null) {
            return false;
        }
        int first = answer.indexOf('\n');
        int second = answer.indexOf('\n', first + 1);
        if (first < 0 || second < 0) {
            return false;
        }
        String state = answer.substring(second + 1).trim();
        Config.lastUpdate = answer.substring(0, first).trim() + " " + state;
        Config.lastCheck = System.currentTimeMillis();
        if (forced && "update".equals(state)) {
            EventBus.getInstance().post(new UpdateRequest());
        }
        return true;
    }
}
