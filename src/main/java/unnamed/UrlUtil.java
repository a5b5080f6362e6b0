package unnamed;

import java.util.Vector;

public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Index of the first character after "scheme://", or 0 when the text has no scheme.
     */
    private static int hostStart(final String url) {
        final int ix = url.indexOf("://");
        return (ix == -1) ? 0 : ix + 3;
    }

    /**
     * Index where the query or fragment begins at or after from, or the length of url.
     */
    private static int pathEnd(final String url, final int from) {
        int end = url.length();
        final int query = url.indexOf('?', from);
        if (query != -1) {
            end = query;
        }
        final int hash = url.indexOf('#', from);
        if (hash != -1 && hash < end) {
            end = hash;
        }
        return end;
    }

    /**
     * Everything up to and including the last '/' of the path: "http://h/a/b.wml?x" gives
     * "http://h/a/", and "http://h" gives "http://h/".
     */
    public static String getBase(final String url) {
        final int start = hostStart(url);
        final int end = pathEnd(url, start);
        final int slash = url.indexOf('/', start);
        if (slash == -1 || slash >= end) {
            return url.substring(0, end) + "/";
        }
        return url.substring(0, url.lastIndexOf('/', end - 1) + 1);
    }

    /**
     * True when the text begins with letters followed by "://".
     */
    public static boolean hasScheme(final String s) {
        final int i = schemeLength(s);
        return i > 0 && s.startsWith("://", i);
    }

    /**
     * True when s names its scheme, with or without "//" (mailto:, tel:, http://).
     */
    public static boolean isAbsolute(final String s) {
        final int i = schemeLength(s);
        return i > 0 && s.startsWith(":", i);
    }

    private static int schemeLength(final String s) {
        int i = 0;
        final int len = s.length();
        while (i < len) {
            final char c = s.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                break;
            }
            ++i;
        }
        return i;
    }

    /**
     * Lower-cases the scheme and host, gives an empty path "/" and drops the fragment.
     */
    public static String normalize(String url) {
        final int hash = url.indexOf('#');
        if (hash != -1) {
            url = url.substring(0, hash);
        }
        final int scheme = url.indexOf("://");
        if (scheme == -1) return url;
        final int start = scheme + 3;
        int end = url.indexOf('/', start);
        final int query = url.indexOf('?', start);
        if (end == -1 || (query != -1 && query < end)) {
            end = (query == -1) ? url.length() : query;
        }
        String rest = url.substring(end);
        if (rest.length() == 0 || rest.charAt(0) != '/') {
            rest = "/" + rest;
        }
        return url.substring(0, start).toLowerCase() + url.substring(start, end).toLowerCase() + rest;
    }

    /**
     * Resolves rel against the page address base. An address with a scheme is returned as it is,
     * "/x" goes to base's scheme and host, "?q" to base's path, anything else to getBase(base);
     * "./" and "../" steps are collapsed.
     */
    public static String resolve(final String base, final String rel) {
        if (isAbsolute(rel)) return rel;
        final int start = hostStart(base);
        String url;
        if (rel.startsWith("//")) {
            url = base.substring(0, start - 2) + rel;
        } else if (rel.startsWith("/")) {
            final int slash = base.indexOf('/', start);
            final int end = pathEnd(base, start);
            url = base.substring(0, (slash == -1 || slash > end) ? end : slash) + rel;
        } else if (rel.startsWith("?")) {
            url = base.substring(0, pathEnd(base, start)) + rel;
        } else {
            url = getBase(base) + rel;
        }
        return collapseDots(url);
    }

    /**
     * Removes "." segments and ".." segments with the segment before them from the path.
     */
    private static String collapseDots(final String url) {
        final int start = url.indexOf('/', hostStart(url));
        if (start == -1) return url;
        final int end = pathEnd(url, start);
        if (start >= end) return url;
        final String path = url.substring(start + 1, end);
        final Vector segments = new Vector();
        int pos = 0;
        while (true) {
            final int slash = path.indexOf('/', pos);
            final boolean last = (slash == -1);
            final String segment = last ? path.substring(pos) : path.substring(pos, slash);
            if ("..".equals(segment)) {
                if (!segments.isEmpty()) {
                    segments.removeElementAt(segments.size() - 1);
                }
                if (last) {
                    segments.addElement("");
                }
            } else if (".".equals(segment)) {
                if (last) {
                    segments.addElement("");
                }
            } else {
                segments.addElement(segment);
            }
            if (last) break;
            pos = slash + 1;
        }
        final StringBuffer buf = new StringBuffer(url.substring(0, start));
        for (int i = 0; i < segments.size(); ++i) {
            buf.append('/').append((String) segments.elementAt(i));
        }
        buf.append(url.substring(end));
        return buf.toString();
    }
}
