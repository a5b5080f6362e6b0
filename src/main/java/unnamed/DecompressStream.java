/*
 * Inflates a gzip source. The constructor consumes the header. Each read refills a 512-byte buffer
 * from the source as the inflater drains it, and inflates into the caller's array until some bytes
 * come out or the deflate data ends. After the end, reads return -1.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * Inflates gzip data: reads the gzip header itself and hands the deflate data that follows to
 * jzlib's ZStream (whose inflater needs nothing beyond CLDC). The trailer is not checked.
 */
public class DecompressStream extends InputStream {

    private final InputStream in;
    private final ZStream stream = new ZStream();
    private final byte[] input = new byte[512];
    private boolean finished;

    public DecompressStream(final InputStream in) throws IOException {
        this.in = in;
        readHeader();
        // a window of 2^15 bytes, negative: raw deflate data without the zlib wrapper
        stream.inflateInit(-15);
        stream.next_in = input;
        stream.avail_in = 0;
    }

    private void readHeader() throws IOException {
        // Gzip data starts with the magic bytes 0x1f 0x8b and compression method 8, deflate.
        if (in.read() != 0x1f || in.read() != 0x8b || in.read() != 8) {
            throw new IOException("not gzip data");
        }
        int flags = in.read();
        // After the flags byte come the 4-byte modification time, the extra-flags byte and the OS
        // byte, six bytes in all.
        skip(6);
        if ((flags & 4) != 0) {
            // The extra field (flag 4) has a little-endian two-byte length, then that many bytes:
            // 0x05 0x00 skips 5.
            skip(in.read() | in.read() << 8);
        }
        // The name (flag 8) and the comment (flag 16) end with a zero byte. The header CRC (flag
        // 2) is two bytes.
        if ((flags & 8) != 0) {
            skipString();
        }
        if ((flags & 16) != 0) {
            skipString();
        }
        if ((flags & 2) != 0) {
            skip(2);
        }
    }

    private void skip(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            if (in.read() == -1) {
                throw new EOFException();
            }
        }
    }

    private void skipString() throws IOException {
        int c;
        while ((c = in.read()) != 0) {
            if (c == -1) {
                throw new EOFException();
            }
        }
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (finished) {
            return -1;
        }
        stream.next_out = b;
        stream.next_out_index = off;
        stream.avail_out = len;
        // Loops only while no output has been produced, so a call returns as soon as any bytes are
        // inflated. A len of 0 skips inflating.
        while (stream.avail_out == len && len > 0) {
            if (stream.avail_in == 0) {
                int n = in.read(input, 0, input.length);
                // A source that ends before the deflate end marker is an error, not the end of
                // data.
                if (n == -1) {
                    throw new EOFException();
                }
                stream.next_in_index = 0;
                stream.avail_in = n;
            }
            int result = stream.inflate(JZlib.Z_NO_FLUSH);
            if (result == JZlib.Z_STREAM_END) {
                finished = true;
                break;
            }
            if (result != JZlib.Z_OK) {
                throw new IOException(stream.msg);
            }
        }
        int count = len - stream.avail_out;
        // If the end marker arrives together with output, those bytes are returned now and the
        // next call gives -1.
        return count == 0 && finished ? -1 : count;
    }

    public void close() throws IOException {
        stream.inflateEnd();
        in.close();
    }
}
