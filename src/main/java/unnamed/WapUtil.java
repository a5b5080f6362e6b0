package unnamed;

public final class WapUtil {

    private WapUtil() {
    }

    /**
     * Splits a Content-Type value into {type, charset}: the type lower-cased and trimmed, the
     * charset parameter without quotes or null. Null input gives null.
     */
    public static String[] parseContentType(final String ct) {
        if (ct == null) return null;
        int semi = ct.indexOf(';');
        final String type = (semi == -1 ? ct : ct.substring(0, semi)).trim().toLowerCase();
        String charset = null;
        while (semi != -1) {
            final int next = ct.indexOf(';', semi + 1);
            final String param = (next == -1 ? ct.substring(semi + 1) : ct.substring(semi + 1, next)).trim();
            final int eq = param.indexOf('=');
            if (eq != -1 && "charset".equals(param.substring(0, eq).trim().toLowerCase())) {
                charset = param.substring(eq + 1).trim();
                if (charset.length() >= 2 && charset.charAt(0) == '"'
                        && charset.charAt(charset.length() - 1) == '"') {
                    charset = charset.substring(1, charset.length() - 1);
                }
            }
            semi = next;
        }
        return new String[] { type, charset };
    }

    /**
     * True for text/* (WML is text/vnd.wap.wml) and the XHTML types.
     */
    public static boolean isTextType(final String type) {
        return type.startsWith("text/")
                || "application/vnd.wap.xhtml+xml".equals(type)
                || "application/xhtml+xml".equals(type);
    }
}
