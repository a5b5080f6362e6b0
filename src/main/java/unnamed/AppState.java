package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The clipboard entries in insertion order, and lastText, the text that paste inserts.
 */
public class AppState {

    /** Format version, written first by toBytes. */
    public static int version = 1;

    private static AppState instance;

    public String lastText;

    private Vector entries = new Vector();

    private AppState() {
    }

    public static AppState getInstance() {
        if (AppState.instance == null) {
            AppState.instance = new AppState();
        }
        return AppState.instance;
    }

    public void addEntry(final String text) {
        this.entries.addElement(text);
    }

    /**
     * Entries in insertion order; an empty array when there are none.
     */
    public String[] getEntries() {
        final String[] result = new String[this.entries.size()];
        this.entries.copyInto(result);
        return result;
    }

    public void removeEntry(final int index) {
        this.entries.removeElementAt(index);
    }

    public void setEntry(final int index, final String text) {
        this.entries.setElementAt(text, index);
    }

    /**
     * Removes the first entry equal to text.
     */
    public void remove(final String text) {
        this.entries.removeElement(text);
    }

    public int indexOf(final String text) {
        return this.entries.indexOf(text);
    }

    public void clear() {
        this.entries.removeAllElements();
    }

    /**
     * Layout: the int version, lastText ("" when null), an int count and each entry as UTF.
     */
    public byte[] toBytes() throws IOException {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(AppState.version);
        out.writeUTF(this.lastText == null ? "" : this.lastText);
        Serializer.writeList(out, this.entries);
        final byte[] data = bo.toByteArray();
        StreamUtil.close(out);
        return data;
    }

    /**
     * Replaces the entries with those of data written by toBytes. Null data, or data of another
     * version, does nothing.
     */
    public void load(final byte[] data) {
        if (data == null) return;
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (in.readInt() != AppState.version) return;
            this.lastText = in.readUTF();
            this.entries = Serializer.readList(in);
        } catch (IOException e) {
        } finally {
            StreamUtil.close(in);
        }
    }
}
