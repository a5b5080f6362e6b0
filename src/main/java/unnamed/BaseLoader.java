package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A task of the EventBus that talks HTTP: it opens the connection, directly or through the WAP
 * proxy of the settings (the request then goes to the proxy with the real host in X-Online-Host),
 * sends the request headers and cookies, stores the cookies it gets and inflates compressed
 * answers.
 */
public abstract class BaseLoader {

    protected HttpConnection connection;
    protected volatile boolean aborted;
    private boolean compressed;

    /** Runs the task on the EventBus thread. */
    public abstract boolean execute();

    /** Stops the task: the connection is closed and the task checks aborted at each step. */
    public void cancel() {
        aborted = true;
        StreamUtil.close(connection);
    }

    public static String normalizeUrl(String url) {
        return UrlUtil.normalize(url.trim());
    }

    /** The address that is opened for url: through the WAP proxy when the settings say so. */
    protected String resolveUrl(String url) {
        String address = normalizeUrl(url);
        if (Config.networkMode == 1 && address.startsWith("http://")) {
            int path = address.indexOf('/', 7);
            address = "http://" + Config.proxy + (path < 0 ? "/" : address.substring(path));
        }
        return address;
    }

    protected static String hostOf(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return url.substring(start, end).toLowerCase();
    }

    /** Opens the connection; it stays null when the address cannot be opened. */
    protected void connect(String url, boolean gzip, boolean post) throws IOException {
        closeConnection();
        compressed = false;
        String host = hostOf(url);
        try {
            connection = (HttpConnection) Connector.open(resolveUrl(url), Connector.READ_WRITE, true);
        } catch (IllegalArgumentException e) {
            connection = null;
            return;
        }
        if (Config.networkMode == 1) {
            connection.setRequestProperty("X-Online-Host", host);
        }
        if (gzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        String cookies = CookieStore.getInstance().getHeader(host);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (post) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
    }

    protected void configureConnection(HttpConnection c) throws IOException {
        c.setRequestProperty("User-Agent", "WapBrowser/" + Config.version + " (MIDP-2.0; CLDC-1.1)");
        c.setRequestProperty("Accept", "text/vnd.wap.wml, application/xhtml+xml, text/html, image/*, */*");
        c.setRequestProperty("Accept-Charset", "utf-8");
    }

    /** Sends extra headers ("Name: value" lines), or a page address as the Referer. */
    protected void applyHeader(String value) throws IOException {
        if (value == null || connection == null) {
            return;
        }
        if (value.startsWith("http")) {
            connection.setRequestProperty("Referer", value);
            return;
        }
        int start = 0;
        while (start < value.length()) {
            int end = value.indexOf('\n', start);
            end = end < 0 ? value.length() : end;
            int colon = value.indexOf(':', start);
            if (colon > start && colon < end) {
                connection.setRequestProperty(value.substring(start, colon).trim(), value.substring(colon + 1, end).trim());
            }
            start = end + 1;
        }
    }

    /** Writes the POST body; false when it could not be sent. */
    protected boolean isValidData(String postData) {
        try {
            byte[] body = postData.getBytes("UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.flush();
            StreamUtil.close(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected String readHeader(String name) {
        try {
            return connection == null ? null : connection.getHeaderField(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The Location of a redirect. */
    protected String getFallbackUrl() {
        return readHeader("Location");
    }

    /** Keeps the cookies that the answer for url sets. */
    protected void prepareUrl(String url) {
        try {
            for (int i = 0; connection != null && connection.getHeaderFieldKey(i) != null; i++) {
                if ("set-cookie".equals(connection.getHeaderFieldKey(i).toLowerCase())) {
                    CookieStore.getInstance().store(hostOf(url), connection.getHeaderField(i));
                }
            }
        } catch (IOException e) {
        }
    }

    protected void prepareResponse() {
        String encoding = readHeader("Content-Encoding");
        compressed = encoding != null && encoding.toLowerCase().indexOf("gzip") >= 0;
    }

    protected InputStream openStream() throws IOException {
        InputStream in = connection.openInputStream();
        return compressed ? new DecompressStream(in) : in;
    }

    public void closeConnection() {
        StreamUtil.close(connection);
        connection = null;
    }

    /** GETs a small text answer (UTF-8); null when it fails. */
    protected String fetchText(String url) {
        InputStream in = null;
        try {
            connect(url, false, false);
            if (connection == null) {
                return null;
            }
            configureConnection(connection);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            prepareUrl(url);
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while (!aborted && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return aborted ? null : new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtil.close(in);
            closeConnection();
        }
    }
}
