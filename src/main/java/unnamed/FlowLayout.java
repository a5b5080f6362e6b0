package unnamed;

/**
 * Inline layout of page text: items follow each other on a line and wrap to the next when they do
 * not fit; a LineBreakNode ends the line, and an item wider than the line takes a line of its own.
 */
public class FlowLayout extends Layout {

    protected int arrange(Container c, int x, int y, int width) {
        Padding pad = c.getPadding();
        int left = x + pad.x + leftPadding;
        int inner = width - pad.x - pad.right - leftPadding - rightPadding;
        int cx = left;
        int cy = y + pad.y + topPadding;
        int lineHeight = 0;
        int lineStart = 0;
        for (int i = 0; i < c.itemCount; i++) {
            ListItem item = c.items[i];
            if (item == null || !item.visible) {
                continue;
            }
            if (item instanceof LineBreakNode) {
                int h = lineHeight > 0 ? lineHeight : item.getFont().getHeight();
                alignLine(c, lineStart, i, cy, h);
                item.setBounds(cx, cy, 0, 0);
                cy += h + spacingY;
                cx = left;
                lineHeight = 0;
                lineStart = i + 1;
                continue;
            }
            int free = left + inner - cx;
            // measured at the full line width, so a text that would have to wrap in the rest of
            // the line starts a new one
            Bounds size = item.getPreferredSize(inner);
            if (mode != 2 && cx > left && (size.width > free || item.fillWidth || item instanceof Container)) {
                alignLine(c, lineStart, i, cy, lineHeight);
                cy += lineHeight + spacingY;
                cx = left;
                lineHeight = 0;
                lineStart = i;
                free = inner;
                size = item.getPreferredSize(free);
            }
            int iw = item.fillWidth || item instanceof Container ? free : mode == 2 ? size.width : Math.min(size.width, free);
            int ih = itemHeight > 0 ? itemHeight : size.height;
            item.setBounds(cx, cy, iw, ih);
            cx += iw + spacingX;
            lineHeight = Math.max(lineHeight, ih);
        }
        alignLine(c, lineStart, c.itemCount, cy, lineHeight);
        cy += lineHeight;
        return cy - y + pad.y + bottomPadding;
    }

    /** Puts the smaller items of a line at its bottom, so text and images share one baseline. */
    private void alignLine(Container c, int from, int to, int top, int height) {
        for (int i = from; i < to; i++) {
            ListItem item = c.items[i];
            if (item != null && item.visible && item.height < height && item.vAlign != 0) {
                item.setBounds(item.x, top + height - item.height, item.width, item.height);
            }
        }
    }
}
