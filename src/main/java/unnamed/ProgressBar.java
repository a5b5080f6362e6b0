/*
 * Draws a bar filled in proportion to a 0..100 value over the soft-key bar colour; each setValue
 * repaints it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The loading bar of the browser window's status line: value 0..100. */
public class ProgressBar extends ListItem {

    private int value;

    public void setValue(int value) {
        this.value = value;
        repaint();
    }

    public Bounds getPreferredSize(int maxWidth) {
        return new Bounds(0, 0, maxWidth, 3);
    }

    public void paint(Graphics g) {
        g.setColor(Palette.getColor(8));
        g.fillRect(x, y, width, height);
        g.setColor(Palette.getColor(2));
        // The filled width is width*value/100, so 240 pixels at 25 fill 60.
        g.fillRect(x, y, width * value / 100, height);
    }
}
