package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A window shown by MainCanvas: a title at the top (a first child that is not a container), a
 * soft-key bar (ClockScreen) at the bottom and a body between them that scrolls. The window keeps
 * the focused item and moves it with the up and down keys.
 */
public class Screen extends Container {

    private ListItem focused;
    private KeyListener keyListener;
    private Container body;

    public Screen() {
        super(new VerticalLayout());
        scrollBar = new ScrollBar();
    }

    public void setKeyListener(KeyListener listener) {
        keyListener = listener;
    }

    /** Shows the window on top of the others, or takes it away. */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            if (width == 0) {
                MainCanvas canvas = MainCanvas.getInstance();
                setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            } else {
                commitLayout();
            }
            MainCanvas.getInstance().show(this);
            if (focused == null || !isShown(focused)) {
                focusFirst();
            }
        } else {
            MainCanvas.getInstance().hide(this);
        }
    }

    public void setActive(boolean active) {
        super.setActive(active);
        setVisible(active);
    }

    /** True while another window is on top of this one (or this one is not shown). */
    public boolean isPaused() {
        return MainCanvas.getInstance().getCurrent() != this;
    }

    public ProgressBar getProgressBar() {
        return null;
    }

    public ListItem getFocusedItem() {
        return focused;
    }

    public void setFocusedItem(ListItem item) {
        if (item == focused) {
            return;
        }
        ListItem old = focused;
        focused = item;
        if (old != null) {
            onFocusChange(old, ItemEvent.UNSELECTED);
        }
        if (item != null) {
            onFocusChange(item, ItemEvent.SELECTED);
            scrollTo(item);
        }
        repaint();
    }

    /** Hook for windows that follow the focus. */
    protected void onFocusChange(ListItem item, int type) {
    }

    public void focusFirst() {
        Vector list = selectable();
        setFocusedItem(list.isEmpty() ? null : (ListItem) list.elementAt(0));
        scrollBar.setOffset(0);
    }

    Vector selectable() {
        Vector list = new Vector();
        collectSelectable(list);
        return list;
    }

    private boolean isShown(ListItem item) {
        return selectable().contains(item);
    }

    boolean scrolls(ListItem item) {
        for (ListItem p = item; p != null; p = p.parent) {
            if (p == body) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the soft-key bar at the bottom and the other items from the top; the last container
     * among them is the body and takes the height that is left.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        viewWidth = width;
        viewHeight = height;
        body = null;
        for (int i = 0; i < itemCount; i++) {
            if (items[i].visible && items[i] instanceof Container && !(items[i] instanceof ClockScreen)) {
                body = (Container) items[i];
            }
        }
        int top = y;
        int bottom = y + height;
        for (int i = 0; i < itemCount; i++) {
            ListItem item = items[i];
            if (item.visible && item instanceof ClockScreen) {
                int h = item.getPreferredSize(width).height;
                bottom -= h;
                item.setBounds(x, bottom, width, h);
            }
        }
        for (int i = 0; i < itemCount && items[i] != body; i++) {
            ListItem item = items[i];
            if (item.visible && !(item instanceof ClockScreen)) {
                int h = item.getPreferredSize(width).height;
                item.setBounds(x, top, width, h);
                top += h;
            }
        }
        if (body != null) {
            int h = body.getPreferredSize(width - 3).height;
            scrollBar.visible = bottom - top;
            scrollBar.total = h;
            body.scrollBar = scrollBar;
            body.setBounds(x, top, width - 3, Math.max(h, bottom - top));
            body.viewHeight = bottom - top;
            scrollBar.setOffset(scrollBar.offset);
        }
    }

    /** Scrolls the body so that the item is in view. */
    void scrollTo(ListItem item) {
        if (body == null || !scrolls(item)) {
            return;
        }
        int top = body.y + scrollBar.offset;
        if (item.y < top) {
            scrollBar.setOffset(item.y - body.y);
        } else if (item.y + item.height > top + scrollBar.visible) {
            scrollBar.setOffset(Math.min(item.y - body.y, item.y + item.height - body.y - scrollBar.visible));
        }
    }

    /** MainCanvas sends every key here: the focused item, then the window, then the focus moves. */
    void dispatchKey(KeyEvent event) {
        if (focused != null) {
            focused.handleKey(event);
        }
        if (!event.isConsumed()) {
            if (keyListener != null && keyListener != this) {
                keyListener.handleKey(event);
            } else {
                handleKey(event);
            }
        }
        if (!event.isConsumed() && event.getCode() != KeyEvent.RELEASED) {
            int key = event.getKeyCode();
            if (key == Canvas.UP || key == Canvas.DOWN) {
                moveFocus(key == Canvas.DOWN);
            }
        }
        repaint();
    }

    /** The window's soft-key bar, or null. */
    ClockScreen getSoftKeys() {
        for (int i = 0; i < itemCount; i++) {
            if (items[i] instanceof ClockScreen) {
                return (ClockScreen) items[i];
            }
        }
        return null;
    }

    /** Soft keys press the commands of the window's soft-key bar. */
    protected void handleKey(KeyEvent event) {
        int key = event.getKeyCode();
        ClockScreen bar = getSoftKeys();
        if (event.getCode() == KeyEvent.PRESSED && (key == 14 || key == 15) && bar != null) {
            (key == 14 ? bar.getMenuCommand() : bar.getNavCommand()).press();
            event.consume();
        }
    }

    /**
     * Moves the focus to the next selectable item in view, or scrolls when the next one is further
     * than a screen away.
     */
    void moveFocus(boolean down) {
        Vector list = selectable();
        int index = list.indexOf(focused);
        int next = down ? index + 1 : (index < 0 ? list.size() - 1 : index - 1);
        int direction = down ? ScrollBar.DOWN : ScrollBar.UP;
        if (next >= 0 && next < list.size()) {
            ListItem item = (ListItem) list.elementAt(next);
            int top = body == null ? 0 : body.y + scrollBar.offset;
            boolean near = body == null || !scrolls(item)
                    || (down ? item.y < top + scrollBar.visible * 2 : item.y + item.height > top - scrollBar.visible);
            if (near) {
                setFocusedItem(item);
                return;
            }
        }
        if (scrollBar.canScroll(direction)) {
            scrollBar.scroll(direction, 1);
        }
    }

    public void paint(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setColor(Palette.getColor(6));
        g.fillRect(x, y, width, height);
        for (int i = 0; i < itemCount; i++) {
            ListItem item = items[i];
            if (!item.visible) {
                continue;
            }
            if (item == body) {
                g.clipRect(x, body.y, width, scrollBar.visible);
                g.translate(0, -scrollBar.offset);
                item.paint(g);
                g.translate(0, scrollBar.offset);
                g.setClip(cx, cy, cw, ch);
                scrollBar.paint(g, x + width, body.y);
            } else {
                item.paint(g);
            }
        }
        g.setColor(Palette.getColor(7));
        g.drawRect(x, y, width - 1, height - 1);
    }
}
