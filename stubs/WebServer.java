/*
 * Stand-in web server for runs and tests of the browser; it is not part of the application.
 *
 * Serves the pages of stubs/www and answers the addresses the browser needs: form echo, redirects,
 * an error code, cookies, a download type, a late answer (/slow?ms=N&file=F), the home-channel
 * data, the update check and statistics.
 * It also works as an HTTP proxy target: requests with an absolute URI (JVM proxy pointed here) or
 * with an "X-Online-Host" header (the application's WAP proxy mode) are dispatched by path alone, and
 * an unknown path of another host gets a generated page that shows the host, the path, the query and
 * the X-Online-Host and Accept-Encoding headers. Answers are gzip-compressed when the request accepts it.
 *
 * Run from the repository root:  java stubs/WebServer.java PORT [WWW_FOLDER]
 * It prints "listening on PORT" when ready and runs until killed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Each request goes through handle, which passes it to route, turns any exception into a 500
 * answer and always closes the exchange; every answer, including redirects and errors, is written
 * by send. As a proxy target this server does not behave like a real HTTP proxy, which would
 * forward the request to the named host and relay that host's answer. Here the host only decides
 * between a file of the www folder, a generated page and a 404, and no connection to another host
 * is ever opened.
 */
public class WebServer {
    static final String WML = "text/vnd.wap.wml; charset=utf-8";
    static final String XHTML = "application/xhtml+xml; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";

    static Path www;
    static final AtomicInteger reports = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        www = args.length > 1 ? Paths.get(args[1]) : findWww();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + port);
        System.out.flush();
    }

    /** The www folder beside this source file, else stubs/www or www in the current directory. */
    static Path findWww() {
        try {
            Path self = Paths.get(WebServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path beside = self.getParent().resolve("www");
            if (Files.isDirectory(beside)) return beside;
        } catch (Exception e) {
            // no usable code source: fall back to the current directory
        }
        Path stubs = Paths.get("stubs", "www");
        return Files.isDirectory(stubs) ? stubs : Paths.get("www");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, TEXT, "500 " + e);
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        List<String[]> query = parseForm(uri.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        List<String[]> form = "POST".equalsIgnoreCase(ex.getRequestMethod())
                ? parseForm(new String(body, StandardCharsets.UTF_8)) : new ArrayList<>();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");

        switch (path) {
            case "/echo": {
                StringBuilder sb = new StringBuilder();
                line(sb, "method", ex.getRequestMethod());
                line(sb, "path", path);
                for (String[] f : query) line(sb, f[0], f[1]);
                for (String[] f : form) line(sb, f[0], f[1]);
                if (cookie != null) sb.append("Cookie: ").append(esc(cookie)).append("<br/>\n");
                send(ex, 200, WML, wml("Echo", sb.toString()));
                return;
            }
            case "/redirect": {
                String to = get(query, "to");
                redirect(ex, to != null ? to : "/index.wml");
                return;
            }
            case "/loop":
                redirect(ex, "/loop");
                return;
            case "/missing":
                send(ex, 404, TEXT, "404 Не найдено: " + path);
                return;
            case "/setcookie": {
                String name = get(query, "name"), value = get(query, "value");
                ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/");
                send(ex, 200, WML, wml("Cookie", "Установлена cookie: " + esc(name + "=" + value) + "<br/>\n"));
                return;
            }
            case "/cookies":
                send(ex, 200, WML, wml("Cookies",
                        (cookie != null ? "Cookie: " + esc(cookie) : "no cookies") + "<br/>\n"));
                return;
            case "/slow": {
                // a late answer: the file named by "file" after "ms" milliseconds
                try {
                    Thread.sleep(parseLong(String.valueOf(get(query, "ms"))));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Path late = www.resolve(String.valueOf(get(query, "file"))).normalize();
                if (late.startsWith(www.normalize()) && Files.isRegularFile(late)) {
                    send(ex, 200, typeOf(late.getFileName().toString()), Files.readAllBytes(late));
                } else {
                    send(ex, 404, TEXT, "404 Не найдено: " + late.getFileName());
                }
                return;
            }
            case "/download":
                send(ex, 200, "application/java-archive", new byte[] {'P', 'K', 3, 4, 10, 0, 0, 0, 0, 0});
                return;
            case "/channel":
                channel(ex, get(query, "v"));
                return;
            case "/update":
                update(ex, get(query, "version"));
                return;
            case "/stats": {
                int n = reports.incrementAndGet();
                System.out.println("stats url=" + get(query, "url") + " time=" + get(query, "time")
                        + " count=" + get(query, "count"));
                System.out.flush();
                send(ex, 200, TEXT, "ok " + n);
                return;
            }
            default:
                break;
        }

        String host = foreignHost(ex);
        if (host == null && path.equals("/")) path = "/index.wml";
        Path file = www.resolve(path.substring(1)).normalize();
        if (file.startsWith(www.normalize()) && Files.isRegularFile(file)) {
            send(ex, 200, typeOf(file.getFileName().toString()), Files.readAllBytes(file));
        } else if (host != null) {
            StringBuilder sb = new StringBuilder();
            line(sb, "host", host);
            line(sb, "path", path);
            for (String[] f : query) line(sb, f[0], f[1]);
            for (String name : new String[] {"X-Online-Host", "Accept-Encoding"}) {
                String value = ex.getRequestHeaders().getFirst(name);
                if (value != null) line(sb, name, value);
            }
            send(ex, 200, WML, wml(host, sb.toString()));
        } else {
            send(ex, 404, TEXT, "404 Не найдено: " + path);
        }
    }

    /** Channel data: the version (last-modified seconds of channel.wml), then the page when newer than v. */
    static void channel(HttpExchange ex, String v) throws IOException {
        Path file = www.resolve("channel.wml");
        long version = Files.getLastModifiedTime(file).toMillis() / 1000;
        String answer = version + "\n";
        if (v == null || version > parseLong(v)) {
            answer += new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        }
        send(ex, 200, TEXT, answer);
    }

    /** Update check: latest version, download address, and "update" or "current". */
    static void update(HttpExchange ex, String version) throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(www.resolve("update.properties"))) {
            props.load(in);
        }
        String latest = props.getProperty("version").trim();
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        String address = "http://" + host + props.getProperty("path").trim();
        boolean newer = compareVersions(latest, version == null ? "0" : version) > 0;
        send(ex, 200, TEXT, latest + "\n" + address + "\n" + (newer ? "update" : "current") + "\n");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0, q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The host a request names when it is not this server, or null. */
    static String foreignHost(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        if (host == null) host = ex.getRequestURI().getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return null;
        String name = host.replaceFirst(":\\d*$", "");
        return name.equals("127.0.0.1") || name.equalsIgnoreCase("localhost") ? null : host;
    }

    static String typeOf(String name) {
        if (name.endsWith(".wml")) return WML;
        if (name.endsWith(".html") || name.endsWith(".xhtml")) return XHTML;
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".txt")) return TEXT;
        return "application/octet-stream";
    }

    /** Fields of a query string or an application/x-www-form-urlencoded body, decoded as UTF-8. */
    static List<String[]> parseForm(String raw) {
        List<String[]> fields = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[] {decode(name), decode(value)});
        }
        return fields;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String get(List<String[]> fields, String name) {
        for (String[] f : fields) if (f[0].equals(name)) return f[1];
        return null;
    }

    static void line(StringBuilder sb, String name, String value) {
        sb.append(esc(name)).append('=').append(esc(value)).append("<br/>\n");
    }

    /** XML escape; "$" doubled because WML reads "$name" as a variable. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("$", "$$");
    }

    static String wml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
                + "<wml><card id=\"main\" title=\"" + esc(title) + "\"><p>\n" + body + "</p></card></wml>\n";
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, TEXT, "302 -> " + location);
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers gzip-compressed when the request accepts it. */
    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        // Under HTTP content negotiation, "gzip;q=0" in Accept-Encoding refuses gzip. This check
        // ignores quality values: any header whose text contains gzip gets a compressed answer. An
        // empty body is always sent uncompressed.
        if (accept != null && accept.contains("gzip") && data.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(data);
            }
            data = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
