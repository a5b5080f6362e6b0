package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Record format of the address history: an int count, then each address as a UTF string.
 */
public final class Serializer {

    private Serializer() {
    }

    public static byte[] writeHistory(final Vector urls) {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bo);
        try {
            final int size = urls.size();
            out.writeInt(size);
            for (int i = 0; i < size; ++i) {
                out.writeUTF((String) urls.elementAt(i));
            }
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
        final Vector urls = new Vector();
        if (data == null) return urls;
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            final int size = in.readInt();
            for (int i = 0; i < size; ++i) {
                urls.addElement(in.readUTF());
            }
        } catch (IOException e) {
            urls.removeAllElements();
        } finally {
            StreamUtil.close(in);
        }
        return urls;
    }
}
