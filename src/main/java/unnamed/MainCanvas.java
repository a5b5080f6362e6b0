package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The window manager: a full-screen canvas that keeps the stack of open windows (the browser
 * window, full-screen forms, dialogs, popup menus), paints them bottom-up and sends each key to the
 * top one. It is also the one place that knows the screen size.
 */
public class MainCanvas extends Canvas {

    private static MainCanvas instance;

    /** While set, the pages that are shown leave no history (the home tab's own data). */
    public static boolean suppressHistory;

    private final Vector windows = new Vector();
    /** The window that got the last key press; only it gets the release. */
    private Screen pressedIn;
    private boolean nightMode;

    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    private MainCanvas() {
        setFullScreenMode(true);
    }

    public synchronized void show(Screen window) {
        windows.removeElement(window);
        windows.addElement(window);
        repaint();
    }

    public synchronized void hide(Screen window) {
        windows.removeElement(window);
        repaint();
    }

    /** The top window (a dialog is an InfoForm). */
    public synchronized Screen getCurrent() {
        return windows.isEmpty() ? null : (Screen) windows.lastElement();
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        AppTabBar.getInstance().setDarkMode(night);
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(nightMode ? 0x000000 : Palette.getColor(6));
        g.fillRect(0, 0, getWidth(), getHeight());
        Screen[] list;
        synchronized (this) {
            list = new Screen[windows.size()];
            windows.copyInto(list);
        }
        for (int i = 0; i < list.length; i++) {
            try {
                g.setClip(list[i].x, list[i].y, list[i].width, list[i].height);
                list[i].paint(g);
            } catch (RuntimeException e) {
                // a window changed by a loader while it was painted is drawn again next time
            }
        }
    }

    protected void keyPressed(int keyCode) {
        sendKey(KeyEvent.PRESSED, keyCode);
    }

    protected void keyRepeated(int keyCode) {
        sendKey(KeyEvent.REPEATED, keyCode);
    }

    protected void keyReleased(int keyCode) {
        sendKey(KeyEvent.RELEASED, keyCode);
    }

    /** Turns a device key into the program's code and gives it to the top window. */
    public void sendKey(int code, int keyCode) {
        int key;
        if (keyCode == -6 || keyCode == -21) {
            key = 14;
        } else if (keyCode == -7 || keyCode == -22) {
            key = 15;
        } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            key = keyCode;
        } else {
            try {
                key = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                return;
            }
        }
        Screen top = getCurrent();
        if (code == KeyEvent.PRESSED) {
            pressedIn = top;
        } else if (top != pressedIn) {
            return;
        }
        if (top != null) {
            try {
                top.dispatchKey(new KeyEvent(code, key, top.getFocusedItem()));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
