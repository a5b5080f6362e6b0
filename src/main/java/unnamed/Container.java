package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget that holds other widgets and places them with its Layout. The window (Screen) keeps the
 * focus; a container only lays out, paints and passes events on.
 */
public class Container extends ListItem {

    public ListItem[] items = new ListItem[8];
    public int itemCount;
    /** Size of the visible area, set by the last layout. */
    public int viewWidth;
    public int viewHeight;
    /** Set when this container is the scrolling body of a window. */
    public ScrollBar scrollBar;

    private Layout layout;
    private Padding padding = new Padding(0);

    public Container() {
        this(new VerticalLayout());
    }

    public Container(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    /** Puts an item in the place of all others. */
    public void setContent(ListItem item) {
        clear();
        add(item);
    }

    public void setItemHeight(int height) {
        layout.itemHeight = height;
    }

    public void add(ListItem item) {
        insert(item, itemCount);
    }

    public void insert(ListItem item, int index) {
        if (item == null) {
            return;
        }
        if (itemCount == items.length) {
            ListItem[] grown = new ListItem[items.length * 2];
            System.arraycopy(items, 0, grown, 0, itemCount);
            items = grown;
        }
        System.arraycopy(items, index, items, index + 1, itemCount - index);
        items[index] = item;
        itemCount++;
        item.parent = this;
    }

    public void remove(ListItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public void removeAt(int index) {
        if (index < 0 || index >= itemCount) {
            return;
        }
        System.arraycopy(items, index + 1, items, index, itemCount - index - 1);
        items[--itemCount] = null;
    }

    public void clear() {
        for (int i = 0; i < itemCount; i++) {
            items[i] = null;
        }
        itemCount = 0;
    }

    public int size() {
        return itemCount;
    }

    public ListItem get(int index) {
        return index >= 0 && index < itemCount ? items[index] : null;
    }

    public int indexOf(ListItem item) {
        for (int i = 0; i < itemCount; i++) {
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public Bounds getPreferredSize(int maxWidth) {
        if (!visible) {
            return new Bounds(0, 0, 0, 0);
        }
        return layout.measure(this, maxWidth);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        viewWidth = width;
        viewHeight = height;
        layout.place(this);
    }

    /** Lays this container out again within its bounds. */
    public void commitLayout() {
        setBounds(x, y, width, height);
    }

    /** Called when an item below this container is activated; containers pass it on. */
    protected void onItemSelected(ItemEvent event) {
    }

    /** The selectable items below this container, in reading order. */
    void collectSelectable(java.util.Vector out) {
        for (int i = 0; i < itemCount; i++) {
            ListItem item = items[i];
            if (item == null || !item.visible) {
                continue;
            }
            if (item instanceof Container && !item.focusable) {
                ((Container) item).collectSelectable(out);
            } else if (item.isSelectable()) {
                out.addElement(item);
            }
        }
    }

    public void paint(Graphics g) {
        if (background != null) {
            g.setColor(background.color);
            g.fillRect(x, y, width, height);
        }
        for (int i = 0; i < itemCount; i++) {
            ListItem item = items[i];
            if (item != null && item.visible && item.height > 0) {
                item.paint(g);
            }
        }
    }
}
