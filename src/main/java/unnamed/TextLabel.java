/*
 * A single centred line of text whose preferred width is the text width clamped between optional
 * minimum and maximum widths, then by the caller's limit; -1 leaves a bound unset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A one-line text with an optional fixed width (the clock of the soft-key bar). */
public class TextLabel extends ListItem {

    private String text = "";
    private int minWidth = -1;
    private int maxWidth = -1;

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setMinWidth(int width) {
        minWidth = width;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public Bounds getSize() {
        Bounds size = getPreferredSize(Integer.MAX_VALUE);
        // Once laid out (width above 0), the assigned bounds are returned instead of the preferred
        // size.
        return width > 0 ? new Bounds(0, 0, width, height) : size;
    }

    public Bounds getPreferredSize(int limit) {
        int w = font.stringWidth(text);
        if (minWidth > w) {
            w = minWidth;
        }
        // The maximum is applied last, so it wins over a larger minimum: text 80 wide with
        // minWidth 70 and maxWidth 60 gives 60.
        if (maxWidth >= 0 && w > maxWidth) {
            w = maxWidth;
        }
        return new Bounds(0, 0, Math.min(w, limit), font.getHeight() + 2);
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(color(foreground, 9));
        g.drawString(text, x + width / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
    }
}
