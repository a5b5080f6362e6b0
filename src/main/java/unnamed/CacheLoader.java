package unnamed;

/**
 * Fills the caches while the splash is shown: the home tabs' icons and data, with the home-channel
 * data kept by the last update in place of the shipped one.
 */
public class CacheLoader implements Runnable {

    private static CacheLoader instance;

    public static CacheLoader getInstance() {
        if (instance == null) {
            instance = new CacheLoader();
        }
        return instance;
    }

    public void run() {
        AppRegistry registry = AppRegistry.getInstance();
        byte[] channel = db.getInstance().load("Gorilla.Channel");
        if (channel != null && registry.getAt(1) != null) {
            registry.getAt(1).setData(channel, false);
        }
        for (int i = 0; i < registry.getCount(); i++) {
            registry.get(i).getIcon();
            registry.get(i).getData();
        }
    }
}
