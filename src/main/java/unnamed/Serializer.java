package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Record format of the address history, and of every list of texts in the records: an int count,
 * then each text as a UTF string.
 */
public final class Serializer {

    private Serializer() {
    }

    static void writeList(final DataOutputStream out, final Vector texts) throws IOException {
        out.writeInt(texts.size());
        for (int i = 0; i < texts.size(); ++i) {
            out.writeUTF((String) texts.elementAt(i));
        }
    }

    static Vector readList(final DataInputStream in) throws IOException {
        final Vector texts = new Vector();
        final int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            texts.addElement(in.readUTF());
        }
        return texts;
    }

    public static byte[] writeHistory(final Vector urls) {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bo);
        try {
            writeList(out, urls);
        } catch (IOException e) {
        }
        final byte[] data = bo.toByteArray();
        StreamUtil.close(out);
        return data;
    }

    /**
     * Gives an empty Vector for null data or data that cannot be read in full.
     */
    public static Vector readHistory(final byte[] data) {
        if (data == null) return new Vector();
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            return readList(in);
        } catch (IOException e) {
            return new Vector();
        } finally {
            StreamUtil.close(in);
        }
    }
}
