package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A bookmark folder of the Library: its id ("0" is the default collection), the name the user
 * sees, and its bookmarks in order.
 */
public class Collection {

    private String id;
    private String name;
    private final Vector bookmarks = new Vector();

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Lists the bookmark once.
     */
    public void addBookmark(final Bookmark bookmark) {
        if (!this.bookmarks.contains(bookmark)) {
            this.bookmarks.addElement(bookmark);
        }
    }

    public void removeBookmark(final Bookmark bookmark) {
        if (bookmark == null) return;
        this.bookmarks.removeElement(bookmark);
    }

    /**
     * Returns null when the collection is empty.
     */
    public Bookmark[] getBookmarks() {
        final int size = this.bookmarks.size();
        if (size == 0) return null;
        final Bookmark[] result = new Bookmark[size];
        this.bookmarks.copyInto(result);
        return result;
    }

    public void clear() {
        this.bookmarks.removeAllElements();
    }

    /**
     * Empties the list and drops the links both ways: each listed bookmark forgets this
     * collection's id, so a bookmark left in no collection has no ids.
     */
    public void release() {
        for (int i = 0; i < this.bookmarks.size(); ++i) {
            ((Bookmark) this.bookmarks.elementAt(i)).removeCollection(this);
        }
        this.bookmarks.removeAllElements();
    }

    /**
     * Moves the bookmark one place towards the start; false when it is first or not listed.
     */
    public boolean moveUp(final Bookmark bookmark) {
        final int ix = this.bookmarks.indexOf(bookmark);
        if (ix <= 0) return false;
        this.bookmarks.removeElementAt(ix);
        this.bookmarks.insertElementAt(bookmark, ix - 1);
        return true;
    }

    /**
     * Moves the bookmark one place towards the end; false when it is last or not listed.
     */
    public boolean moveDown(final Bookmark bookmark) {
        final int ix = this.bookmarks.indexOf(bookmark);
        if (ix == -1 || ix == this.bookmarks.size() - 1) return false;
        this.bookmarks.removeElementAt(ix);
        this.bookmarks.insertElementAt(bookmark, ix + 1);
        return true;
    }

    /**
     * Reads the id and name only; Library.readFrom relinks the bookmarks from their own ids.
     */
    public void read(final DataInputStream in) throws IOException {
        this.id = in.readUTF();
        this.name = in.readUTF();
    }

    public void write(final DataOutputStream out) throws IOException {
        out.writeUTF(this.id);
        out.writeUTF(this.name);
    }

    public void writeXml(final Writer writer) throws IOException {
        writer.write("<c i=\"" + Bookmark.escapeXml(this.id)
                + "\" n=\"" + Bookmark.escapeXml(this.name) + "\"/>");
    }
}
