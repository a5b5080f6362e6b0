package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.InflaterInputStream;
import com.jcraft.jzlib.JZlib;

/**
 * Inflates gzip data, or zlib data; jzlib tells the two apart by the gzip magic bytes 0x1f 0x8b
 * at the start.
 */
public class DecompressStream extends InputStream {

    private final InflaterInputStream in;

    public DecompressStream(final InputStream in) throws IOException {
        this.in = new InflaterInputStream(in, new Inflater(JZlib.W_ANY));
    }

    public int read() throws IOException {
        return this.in.read();
    }

    public int read(final byte[] b) throws IOException {
        return this.in.read(b, 0, b.length);
    }

    public int read(final byte[] b, final int off, final int len) throws IOException {
        return this.in.read(b, off, len);
    }

    public void close() throws IOException {
        this.in.close();
    }
}
