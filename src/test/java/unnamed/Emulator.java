package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import net.dratek.gorilla.Main;

import org.microemu.app.Headless;

/**
 * Test fixture: starts the real MIDlet once per JVM in MicroEmulator's headless device, and the
 * stand-in web server of stubs/ on a free loopback port, with the JVM proxy pointed at it.
 */
final class Emulator {

    static int port;
    private static boolean started;

    private Emulator() {
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        startServer();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("wap.proxy", "127.0.0.1:" + port);
        Thread boot = new Thread(() -> Headless.main(new String[] {
            "--rms", "memory", "--appclassloader", "system", "net.dratek.gorilla.Main"}));
        boot.setDaemon(true);
        boot.start();
        waitFor(() -> Main.display != null
                && Main.display.getCurrent() instanceof MainCanvas, 20000);
        // the first start opens the settings window: close it like a user would
        waitFor(() -> MainCanvas.getInstance().getCurrent() instanceof NetSettingScreen, 20000);
        key(15);
        waitFor(() -> MainCanvas.getInstance().getCurrent() == App.getInstance(), 5000);
        // the channel page that the fourth load of a run shows would replace the pages under test
        Config.channelDate = Long.MAX_VALUE;
    }

    private static void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/WebServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening")) {
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** The address of a page of the stand-in server. */
    static String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    static Page page() {
        return App.getInstance().getTabSet().getPage(0);
    }

    /** Sends a key press (and its release) as the device does. */
    static void key(int code) {
        MainCanvas.getInstance().sendKey(KeyEvent.PRESSED, keyCode(code));
        MainCanvas.getInstance().sendKey(KeyEvent.RELEASED, keyCode(code));
    }

    private static int keyCode(int action) {
        switch (action) {
            case 14: return -6;
            case 15: return -7;
            case 1: return MainCanvas.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.UP);
            case 6: return MainCanvas.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.DOWN);
            case 2: return MainCanvas.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.LEFT);
            case 5: return MainCanvas.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.RIGHT);
            case 8: return MainCanvas.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.FIRE);
            default: return action;
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Opens an address in the browser window and waits until the load has ended. */
    static void open(String address) throws Exception {
        Page page = page();
        page.navigate(address, null, false);
        waitLoaded(address);
    }

    static void waitLoaded(String address) throws Exception {
        // the bus runs its tasks in order: once this one has run, so has the load posted before it
        AtomicBoolean reached = new AtomicBoolean();
        EventBus.getInstance().post(new BaseLoader() {
            public boolean execute() {
                reached.set(true);
                return true;
            }
        });
        waitFor(() -> reached.get() && page().guard((byte) 0) && EventBus.getInstance().getCurrent() == null, 15000);
    }

    /**
     * The message that the test's last step asked for, once it has gone again. A message shows once the
     * event that asks for it is over, so a task queued after it finds it current, however soon the device
     * takes it down (an Alert's timeout takes down whichever Alert is current then).
     */
    static Alert alert() throws Exception {
        AtomicReference<Displayable> shown = new AtomicReference<>();
        Main.display.callSerially(() -> shown.set(Main.display.getCurrent()));
        waitFor(() -> shown.get() != null, 3000);
        waitFor(() -> Main.display.getCurrent() != shown.get(), 5000);
        return (Alert) shown.get();
    }

    /** The texts of the page's items, one per line. */
    static String text(Container container) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < container.size(); i++) {
            ListItem item = container.get(i);
            if (item instanceof Container) {
                out.append(text((Container) item));
            } else {
                out.append(ClipboardPanel.getInstance().extractText(item)).append('\n');
            }
        }
        return out.toString();
    }
}
