package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cookies by host. Each host keeps its "name=value" pairs in the order they first arrived.
 */
public class CookieStore {

    private static CookieStore instance;

    /** host -> Vector of "name=value" strings. */
    private final Hashtable cookies = new Hashtable();

    private CookieStore() {
    }

    public static CookieStore getInstance() {
        if (CookieStore.instance == null) {
            CookieStore.instance = new CookieStore();
        }
        return CookieStore.instance;
    }

    /**
     * Keeps the name=value of a Set-Cookie header for the host; a later value replaces an earlier
     * one. An expires attribute in the past removes the cookie; other attributes are ignored.
     */
    public void store(final String host, final String setCookieHeader) {
        final int semi = setCookieHeader.indexOf(';');
        final String pair = (semi == -1 ? setCookieHeader : setCookieHeader.substring(0, semi)).trim();
        final int eq = pair.indexOf('=');
        if (eq <= 0) return;
        final String name = pair.substring(0, eq).trim();
        final String cookie = name + "=" + pair.substring(eq + 1).trim();

        boolean expired = false;
        int start = semi;
        while (start != -1) {
            final int end = setCookieHeader.indexOf(';', start + 1);
            final String attribute = (end == -1
                    ? setCookieHeader.substring(start + 1)
                    : setCookieHeader.substring(start + 1, end)).trim();
            if (attribute.toLowerCase().startsWith("expires=")) {
                try {
                    expired = DateParser.parseDate(attribute.substring(8).trim())
                            < System.currentTimeMillis();
                } catch (NumberFormatException e) {
                    // an unreadable date leaves the cookie in place
                }
            }
            start = end;
        }

        Vector list = (Vector) this.cookies.get(host);
        final int ix = (list == null) ? -1 : indexOf(list, name);
        if (expired) {
            if (ix != -1) {
                list.removeElementAt(ix);
                if (list.isEmpty()) {
                    this.cookies.remove(host);
                }
            }
            return;
        }
        if (list == null) {
            list = new Vector();
            this.cookies.put(host, list);
        }
        if (ix == -1) {
            list.addElement(cookie);
        } else {
            list.setElementAt(cookie, ix);
        }
    }

    private static int indexOf(final Vector list, final String name) {
        final String prefix = name + "=";
        for (int i = 0; i < list.size(); ++i) {
            if (((String) list.elementAt(i)).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the Cookie header value for the host, "n1=v1; n2=v2", or null when it has none.
     */
    public String getHeader(final String host) {
        final Vector list = (Vector) this.cookies.get(host);
        if (list == null || list.isEmpty()) return null;
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); ++i) {
            if (i > 0) {
                buf.append("; ");
            }
            buf.append((String) list.elementAt(i));
        }
        return buf.toString();
    }

    public void clear() {
        this.cookies.clear();
    }

    /**
     * Layout: an int count of hosts, then for each host its name, an int count of cookies and each
     * "name=value" as a UTF string.
     */
    public byte[] toBytes() {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bo);
        try {
            out.writeInt(this.cookies.size());
            final Enumeration hosts = this.cookies.keys();
            while (hosts.hasMoreElements()) {
                final String host = (String) hosts.nextElement();
                out.writeUTF(host);
                Serializer.writeList(out, (Vector) this.cookies.get(host));
            }
        } catch (IOException e) {
        }
        final byte[] data = bo.toByteArray();
        StreamUtil.close(out);
        return data;
    }

    /**
     * Reads what toBytes wrote; null data does nothing. Hosts read before an error are kept.
     */
    public void load(final byte[] data) {
        if (data == null) return;
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            final int hosts = in.readInt();
            for (int i = 0; i < hosts; ++i) {
                final String host = in.readUTF();
                this.cookies.put(host, Serializer.readList(in));
            }
        } catch (IOException e) {
        } finally {
            StreamUtil.close(in);
        }
    }
}
