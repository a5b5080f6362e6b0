package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Closes an InputStream, OutputStream or Connection. Null and any other object are ignored, and
     * so is an IOException from closing.
     */
    public static void close(final Object o) {
        try {
            if (o instanceof InputStream) {
                ((InputStream) o).close();
            } else if (o instanceof OutputStream) {
                ((OutputStream) o).close();
            } else if (o instanceof Connection) {
                ((Connection) o).close();
            }
        } catch (IOException e) {
        }
    }
}
