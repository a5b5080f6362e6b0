/*
 * Lays a container's items side by side on one row and returns the row height with padding, extra
 * padding and margins added.
 */
package unnamed;

/** All items on one row: the first at the left, the last at the right, the others centred. */
public class RowLayout extends Layout {

    protected int arrange(Container c, int x, int y, int width) {
        Padding pad = c.getPadding();
        int height = 0;
        int count = c.itemCount;
        Bounds[] sizes = new Bounds[count];
        for (int i = 0; i < count; i++) {
            // Each item is offered an equal share of the width; the max keeps an empty container
            // from dividing by zero.
            sizes[i] = c.items[i].getPreferredSize(width / Math.max(count, 1));
            Padding m = c.items[i].getMargins();
            // The row is as tall as its tallest item plus that item's vertical margins.
            height = Math.max(height, sizes[i].height + m.y + m.bottom);
        }
        Padding m = c.getMargins();
        int top = y + pad.y + topPadding;
        for (int i = 0; i < count; i++) {
            ListItem item = c.items[i];
            int w = sizes[i].width;
            int ix;
            if (i == 0) {
                ix = x + pad.x + m.x;
            } else if (i == count - 1) {
                ix = x + width - w - pad.right - m.right;
            } else {
                // Middle items are centred on the full row width, not between their neighbours.
                ix = x + (width - w) / 2;
            }
            item.setBounds(ix, top + item.getMargins().y, w, sizes[i].height);
        }
        return height + pad.y * 2 + topPadding + bottomPadding + m.y + m.bottom;
    }
}
