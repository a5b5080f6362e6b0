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

    /**
     * Asks the update address; the answer's lines are the latest version, the download address
     * and "update" or "current". Null when there is no such answer.
     */
    static String[] askUpdate(BaseLoader loader) {
        String answer = loader.fetchText(Config.updateUrl + "?version=" + Config.version);
        int first = answer == null ? -1 : answer.indexOf('\n');
        int second = first < 0 ? -1 : answer.indexOf('\n', first + 1);
        if (second < 0) {
            return null;
        }
        return new String[] {answer.substring(0, first).trim(), answer.substring(first + 1, second).trim(),
            answer.substring(second + 1).trim()};
    }

    public boolean execute() {
        String[] answer = askUpdate(this);
        if (answer == null) {
            return false;
        }
        String state = answer[2];
        Config.lastUpdate = answer[0] + " " + state;
        Config.lastCheck = System.currentTimeMillis();
        if (forced && "update".equals(state)) {
            EventBus.getInstance().post(new UpdateRequest());
        }
        return true;
    }
}
