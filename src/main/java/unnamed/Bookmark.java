/*
 * Holds one bookmark's name, address, public/private flag, timestamp, sync status and the ids of
 * the collections it belongs to. It is stored two ways. read and write use a binary layout in a
 * fixed field order: name, url, exchange, timestamp, status, then a count and the ids. writeXml
 * emits a single element with escaped attribute values. addCollection keeps an id from being
 * recorded twice, and refresh prunes ids that the Library can no longer resolve.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * One bookmark of the Library. It records the ids of the collections it belongs to; the
 * collections list it in turn.
 */
public class Bookmark {

    private String name;
    private String url;
    /** 0 public, 1 private. */
    private int exchange;
    private long timestamp;
    /** 0 kept, 1 new, 2 removed, 3 changed. */
    private int status = 1;
    /**
     * Collection ids as Strings. addCollection skips duplicates, but read takes the ids exactly as
     * stored.
     */
    private final Vector collectionIds = new Vector();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public int getExchange() {
        return this.exchange;
    }

    public void setExchange(final int exchange) {
        this.exchange = exchange;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * Records the id of the collection once; a null collection is ignored.
     */
    public void addCollection(final Collection collection) {
        if (collection == null) return;
        final String id = collection.getId();
        // contains compares by equals, so an id string equal to one already held is not added
        // again.
        if (!this.collectionIds.contains(id)) {
            this.collectionIds.addElement(id);
        }
    }

    public void removeCollection(final Collection collection) {
        // Needs a non-null collection, and removes the first id equal to its id.
        this.collectionIds.removeElement(collection.getId());
    }

    /**
     * Returns null when the bookmark belongs to no collection.
     */
    public String[] getCollectionIds() {
        final int size = this.collectionIds.size();
        // Callers get null rather than an empty array and must check for it.
        if (size == 0) return null;
        final String[] ids = new String[size];
        this.collectionIds.copyInto(ids);
        return ids;
    }

    /**
     * Drops the ids of collections that the Library no longer has.
     */
    public void refresh() {
        final Library library = Library.getInstance();
        // Walks backwards so that removeElementAt does not shift elements not yet visited.
        for (int i = this.collectionIds.size() - 1; i >= 0; --i) {
            if (library.getCollection((String) this.collectionIds.elementAt(i)) == null) {
                this.collectionIds.removeElementAt(i);
            }
        }
    }

    /**
     * Must read the fields in exactly the order write wrote them, or every later field is misread.
     */
    public void read(final DataInputStream in) throws IOException {
        this.name = in.readUTF();
        this.url = in.readUTF();
        this.exchange = in.readInt();
        this.timestamp = in.readLong();
        this.status = in.readInt();
        // Clearing first makes read replace the ids rather than append to them.
        this.collectionIds.removeAllElements();
        final int count = in.readInt();
        // For a stored count of 2, two UTF strings follow, for example "a" and "b".
        for (int i = 0; i < count; ++i) {
            this.collectionIds.addElement(in.readUTF());
        }
    }

    public void write(final DataOutputStream out) throws IOException {
        out.writeUTF(this.name);
        out.writeUTF(this.url);
        out.writeInt(this.exchange);
        out.writeLong(this.timestamp);
        out.writeInt(this.status);
        final int count = this.collectionIds.size();
        out.writeInt(count);
        for (int i = 0; i < count; ++i) {
            out.writeUTF((String) this.collectionIds.elementAt(i));
        }
    }

    /**
     * Writes one element: name, url, exchange, timestamp, status and the comma-separated
     * collection ids.
     */
    public void writeXml(final Writer writer) throws IOException {
        // Joins the ids with commas, so the ids "a" and "b" become "a,b".
        final StringBuffer ids = new StringBuffer();
        for (int i = 0; i < this.collectionIds.size(); ++i) {
            if (i > 0) {
                ids.append(',');
            }
            ids.append((String) this.collectionIds.elementAt(i));
        }
        // Numbers are written as they are, and the three strings are escaped. Ids containing
        // commas could not be told apart when split again.
        writer.write("<b n=\"" + escapeXml(this.name)
                + "\" u=\"" + escapeXml(this.url)
                + "\" e=\"" + this.exchange
                + "\" t=\"" + this.timestamp
                + "\" s=\"" + this.status
                + "\" c=\"" + escapeXml(ids.toString()) + "\"/>");
    }

    /**
     * Escapes text for an XML attribute value in double quotes.
     */
    static String escapeXml(final String text) {
        final StringBuffer buf = new StringBuffer();
        final int len = text.length();
        for (int i = 0; i < len; ++i) {
            final char c = text.charAt(i);
            // Each of the five XML special characters becomes its entity, so a"b&c becomes
            // a&quot;b&amp;c. Every other character is copied unchanged.
            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                default:
                    buf.append(c);
                    break;
            }
        }
        return buf.toString();
    }
}
