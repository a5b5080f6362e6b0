/*
 * Paints a one-pixel frame, a filled title strip with the title, and then its child items, which a
 * flow layout places. The top padding of one font line plus 3 pixels keeps the items below the
 * strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A titled box of page items (the home page's bookmark folder). */
public class FolderNode extends Container {

    private String title = "";

    public FolderNode() {
        super(new FlowLayout());
        getLayout().setPadding(2, 2, font.getHeight() + 3, 2);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void paint(Graphics g) {
        g.setColor(Palette.getColor(7));
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(Palette.getColor(0));
        // The strip is one pixel taller than the font and sits inside the frame.
        g.fillRect(x + 1, y + 1, width - 2, font.getHeight() + 1);
        g.setFont(font);
        g.setColor(Palette.getColor(4));
        g.drawString(title, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
        super.paint(g);
    }
}
