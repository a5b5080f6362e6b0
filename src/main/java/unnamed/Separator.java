/*
 * A full-width item 3 pixels tall that draws a one-pixel line in the frame colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A thin horizontal line across the container. */
public class Separator extends ListItem {

    public Separator() {
        fillWidth = true;
    }

    public static Separator create() {
        return new Separator();
    }

    public Bounds getPreferredSize(int maxWidth) {
        return new Bounds(0, 0, maxWidth, 3);
    }

    public void paint(Graphics g) {
        g.setColor(Palette.getColor(7));
        // The line is drawn one pixel below the top, in the middle of the 3-pixel height.
        g.drawLine(x, y + 1, x + width - 1, y + 1);
    }
}
