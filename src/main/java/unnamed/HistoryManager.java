/*
 * Holds the visited addresses oldest first, each at most once, and no more than 30 of them.
 * Revisiting an address moves it to the newest end. flush stores the list through Serializer under
 * the history record.
 */
package unnamed;

import java.util.Vector;

/** The addresses visited, oldest first; saved in the history record. */
public class HistoryManager {

    private static final int LIMIT = 30;
    private static HistoryManager instance;

    public Vector history = new Vector();

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public void add(String url) {
        // Null addresses and in-page "#" addresses are never recorded.
        if (url == null || url.startsWith("#")) {
            return;
        }
        history.removeElement(url);
        history.addElement(url);
        // With 30 entries, adding a new address makes 31, so the oldest one at index 0 is dropped.
        if (history.size() > LIMIT) {
            history.removeElementAt(0);
        }
    }

    public void removeLast() {
        if (!history.isEmpty()) {
            history.removeElementAt(history.size() - 1);
        }
    }

    /** Writes the history record now (before the platform takes over). */
    public void flush() {
        db.getInstance().save("Gorilla.History", Serializer.writeHistory(history));
    }

    public void clear() {
        history.removeAllElements();
    }
}
