package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base widget: a rectangle (canvas coordinates) inside a parent Container that paints itself and
 * may take the focus of its window.
 */
public class ListItem {

    private static int typeCount;

    public int x;
    public int y;
    public int width;
    public int height;
    /** 0 left, 1 centre, 2 right. */
    public int hAlign;
    /** 0 top, 1 centre, 2 bottom. */
    public int vAlign;

    protected Container parent;
    protected boolean focusable;
    protected boolean visible = true;
    protected boolean active = true;
    protected boolean fillWidth;
    protected int preferredWidth = -1;
    protected ColorStyle foreground;
    protected ColorStyle background;
    protected Font font = MimeTypes.defaultFont;
    private Padding margins;

    /** Gives each registered widget type its own number. */
    public static int registerType(ListItem sample) {
        return ++typeCount;
    }

    public Padding getMargins() {
        if (margins == null) {
            margins = new Padding(0);
        }
        return margins;
    }

    /** Width and height this item wants when it may use up to maxWidth pixels. */
    public Bounds getPreferredSize(int maxWidth) {
        return new Bounds(0, 0, 0, 0);
    }

    public Bounds getPreferredSize() {
        return getPreferredSize(MainCanvas.getInstance().getWidth());
    }

    public Bounds getSize() {
        return new Bounds(0, 0, width, height);
    }

    public Bounds getBounds() {
        return new Bounds(x, y - getScroll(), width, height);
    }

    /** Vertical scroll of the window this item is shown in. */
    int getScroll() {
        Screen screen = getScreen();
        return screen == null || screen == this || !screen.scrolls(this) ? 0 : screen.scrollBar.offset;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        preferredWidth = width;
    }

    public void setFillWidth(boolean fill) {
        fillWidth = fill;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /** An item takes the focus when it is focusable, shown and active. */
    public boolean isSelectable() {
        return focusable && visible && active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setForeground(ColorStyle color) {
        foreground = color;
    }

    public void setBackground(ColorStyle color) {
        background = color;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** The window (Screen) that holds this item, or null. */
    public Screen getScreen() {
        ListItem item = this;
        while (item != null && !(item instanceof Screen)) {
            item = item.parent;
        }
        return (Screen) item;
    }

    /** The page this item belongs to, or null. */
    public Page getPage() {
        ListItem item = parent;
        while (item != null && !(item instanceof Page)) {
            item = item.parent;
        }
        return (Page) item;
    }

    public boolean isFocused() {
        Screen screen = getScreen();
        return screen != null && screen.getFocusedItem() == this;
    }

    /** Moves the focus of this item's window onto it. */
    public void focus() {
        Screen screen = getScreen();
        if (screen != null) {
            screen.setFocusedItem(this);
        }
    }

    /** Fire on the item: tells the containers above it, nearest first, until one consumes it. */
    public void activate() {
        ItemEvent event = new ItemEvent(this, ItemEvent.SELECTED);
        for (Container c = parent; c != null && !event.isConsumed(); c = c.parent) {
            c.onItemSelected(event);
        }
    }

    protected void handleKey(KeyEvent event) {
    }

    public void paint(Graphics g) {
    }

    /** Lays the window out again and paints it. */
    public void refresh() {
        Screen screen = getScreen();
        if (screen != null) {
            screen.commitLayout();
        }
        repaint();
    }

    public void repaint() {
        MainCanvas.getInstance().repaint();
    }

    /** Draws the framed box of a form field and leaves its text font and colour set. */
    protected void paintFrame(Graphics g) {
        boolean focused = isFocused();
        g.setColor(focused ? Palette.getColor(3) : Palette.getColor(6));
        g.fillRect(x, y, width, height);
        g.setColor(Palette.getColor(7));
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(font);
        g.setColor(focused ? Palette.getColor(5) : color(foreground, 1));
    }

    /** Colour of the palette entry, or the item's own colour when one is set. */
    protected int color(ColorStyle own, int paletteIndex) {
        return own != null ? own.color : Palette.getColor(paletteIndex);
    }
}
