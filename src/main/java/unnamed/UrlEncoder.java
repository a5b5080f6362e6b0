/*
 * Percent-encodes text as UTF-8 for query strings: each char is either kept as it is or turned
 * into one to four %XX bytes, with a surrogate pair joined into one four-byte code point.
 */
package unnamed;

public final class UrlEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private UrlEncoder() {
    }

    /**
     * Percent-encodes the UTF-8 bytes of s. A-Z, a-z, 0-9 and "-_.~" stay as they are; a space
     * becomes "%20".
     */
    public static String encode(final String s) {
        final StringBuffer buf = new StringBuffer();
        final int len = s.length();
        for (int i = 0; i < len; ++i) {
            int c = s.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                buf.append((char) c);
            } else if (c < 0x80) {
                // Any other ASCII char is one byte, e.g. a space gives %20.
                appendByte(buf, c);
            } else if (c < 0x800) {
                // Two bytes carry 5 and 6 bits, e.g. U+00E9 gives %C3%A9.
                appendByte(buf, 0xC0 | (c >> 6));
                appendByte(buf, 0x80 | (c & 0x3F));
            } else if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len
                    && s.charAt(i + 1) >= 0xDC00 && s.charAt(i + 1) <= 0xDFFF) {
                // a surrogate pair is one code point of four bytes
                c = 0x10000 + ((c - 0xD800) << 10) + (s.charAt(++i) - 0xDC00);
                appendByte(buf, 0xF0 | (c >> 18));
                appendByte(buf, 0x80 | ((c >> 12) & 0x3F));
                appendByte(buf, 0x80 | ((c >> 6) & 0x3F));
                appendByte(buf, 0x80 | (c & 0x3F));
            } else {
                // Other chars, an unpaired surrogate included, become three bytes, e.g. U+20AC
                // gives %E2%82%AC.
                appendByte(buf, 0xE0 | (c >> 12));
                appendByte(buf, 0x80 | ((c >> 6) & 0x3F));
                appendByte(buf, 0x80 | (c & 0x3F));
            }
        }
        return buf.toString();
    }

    private static void appendByte(final StringBuffer buf, final int b) {
        // The high nibble comes first, in upper-case hex.
        buf.append('%').append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
    }
}
