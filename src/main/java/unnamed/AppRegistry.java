package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The home-screen tabs, read from the resource /apps/apps.txt: one entry a line,
 * "id|url|icon resource|data resource". Data that setData replaced survives reset.
 */
public class AppRegistry {

    private static AppRegistry instance;

    private Vector entries;

    /** id (Integer) -> {byte[] data, Boolean compressed} of entries whose data was replaced. */
    private final Hashtable replacedData = new Hashtable();

    private AppRegistry() {
    }

    public static AppRegistry getInstance() {
        if (AppRegistry.instance == null) {
            AppRegistry.instance = new AppRegistry();
        }
        return AppRegistry.instance;
    }

    private Vector getEntries() {
        if (this.entries == null) {
            this.entries = this.readRegistry();
        }
        return this.entries;
    }

    private Vector readRegistry() {
        final Vector result = new Vector();
        final byte[] bytes = AppEntry.readAll(this.getClass().getResourceAsStream("/apps/apps.txt"));
        if (bytes == null) return result;
        String text;
        try {
            text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(bytes);
        }
        int pos = 0;
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            if (end == -1) {
                end = text.length();
            }
            final String line = text.substring(pos, end).trim();
            pos = end + 1;
            if (line.length() == 0) continue;

            final String[] fields = new String[4];
            int start = 0;
            for (int i = 0; i < 4 && start <= line.length(); ++i) {
                int bar = line.indexOf('|', start);
                if (bar == -1 || i == 3) {
                    bar = line.length();
                }
                final String field = line.substring(start, bar).trim();
                fields[i] = (field.length() == 0) ? null : field;
                start = bar + 1;
            }
            final int id;
            try {
                id = Integer.parseInt(fields[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            final AppEntry entry = new AppEntry(id, fields[1], fields[2], fields[3]);
            final Object[] kept = (Object[]) this.replacedData.get(new Integer(id));
            if (kept != null) {
                entry.setData((byte[]) kept[0], ((Boolean) kept[1]).booleanValue());
            }
            result.addElement(entry);
        }
        return result;
    }

    public int getCount() {
        return this.getEntries().size();
    }

    /**
     * The entry at position index, or null outside the list.
     */
    public AppEntry get(final int index) {
        final Vector list = this.getEntries();
        if (index < 0 || index >= list.size()) return null;
        return (AppEntry) list.elementAt(index);
    }

    /**
     * The entry at position id - 1, or null outside the list; the caller checks its id.
     */
    public AppEntry getAt(final int id) {
        return this.get(id - 1);
    }

    /**
     * Drops the list so that the next call reads the registry again; data that setData replaced
     * is kept by id and given to the new entries.
     */
    public void reset() {
        if (this.entries != null) {
            for (int i = 0; i < this.entries.size(); ++i) {
                final AppEntry entry = (AppEntry) this.entries.elementAt(i);
                if (entry.replaced) {
                    this.replacedData.put(new Integer(entry.getId()), new Object[] {
                            entry.getData(), entry.isCompressed() ? Boolean.TRUE : Boolean.FALSE });
                }
            }
        }
        this.entries = null;
    }
}
