package unnamed;

/**
 * Places the items of a container. The base class puts every item on its own row at its preferred
 * size, which is what VerticalLayout is; FlowLayout and RowLayout place them in lines.
 */
public class Layout {

    public int leftPadding;
    public int rightPadding;
    public int topPadding;
    public int bottomPadding;
    public int spacingX;
    public int spacingY;
    /** Fixed row height, or 0 for the items' own heights. */
    public int itemHeight;
    /** 2: FlowLayout keeps all items on one line that runs on past the width (the tab bar). */
    public int mode;
    public int anchor;

    public void setPadding(int left, int right, int top, int bottom) {
        leftPadding = left;
        rightPadding = right;
        topPadding = top;
        bottomPadding = bottom;
    }

    public void setSpacing(int spacing) {
        spacingX = spacing;
    }

    /** The size the container needs for its items within maxWidth. */
    public Bounds measure(Container c, int maxWidth) {
        int saveX = c.x, saveY = c.y, saveW = c.width, saveH = c.height;
        int height = arrange(c, 0, 0, maxWidth);
        c.x = saveX;
        c.y = saveY;
        c.width = saveW;
        c.height = saveH;
        return new Bounds(0, 0, maxWidth, height);
    }

    /** Gives every item its bounds inside the container's bounds. */
    public void place(Container c) {
        arrange(c, c.x, c.y, c.width);
    }

    /** Lays the items out from (x, y) within width and returns the height used. */
    protected int arrange(Container c, int x, int y, int width) {
        Padding pad = c.getPadding();
        int left = x + pad.x + leftPadding;
        int inner = width - pad.x - pad.right - leftPadding - rightPadding;
        int top = y + pad.y + topPadding;
        int cy = top;
        for (int i = 0; i < c.itemCount; i++) {
            ListItem item = c.items[i];
            if (item == null || !item.visible) {
                continue;
            }
            Padding m = item.getMargins();
            int w = inner - m.x - m.right;
            Bounds size = item.getPreferredSize(w);
            int iw = item.fillWidth || item instanceof Container ? w : Math.min(size.width, w);
            int ih = itemHeight > 0 ? itemHeight : size.height;
            int ix = left + m.x;
            if (item.hAlign == 1) {
                ix += (w - iw) / 2;
            } else if (item.hAlign == 2) {
                ix += w - iw;
            }
            item.setBounds(ix, cy + m.y, iw, ih);
            cy += m.y + ih + m.bottom + spacingY;
        }
        return cy - y + pad.y + bottomPadding;
    }
}
