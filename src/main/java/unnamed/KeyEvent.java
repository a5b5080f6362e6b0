package unnamed;

/**
 * A key sent by MainCanvas to the top window. The key code is the MIDP game action (1 up, 6 down,
 * 2 left, 5 right, 8 fire, 14 left soft key, 15 right soft key, 49..57 number keys); the code tells
 * the kind of event: 501 pressed, 502 released, 503 repeated.
 */
public class KeyEvent {

    public static final int PRESSED = 501;
    public static final int RELEASED = 502;
    public static final int REPEATED = 503;

    private final int code;
    private final int keyCode;
    private final ListItem item;
    private boolean consumed;

    public KeyEvent(int code, int keyCode, ListItem item) {
        this.code = code;
        this.keyCode = keyCode;
        this.item = item;
    }

    public int getCode() {
        return code;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** The item that had the focus when the key came. */
    public ListItem getItem() {
        return item;
    }

    public boolean isRepeat() {
        return code == REPEATED;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
