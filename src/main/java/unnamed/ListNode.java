/*
 * Draws each entry's label as a bulleted line and always takes the full width offered. The
 * preferred height is one font line per entry. For example, 3 entries in a 14-pixel font need 42
 * pixels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A list of a page (ul or ol): one bulleted line per entry. */
public class ListNode extends ListItem {

    public Vector items = new Vector();

    public ListNode() {
        fillWidth = true;
    }

    public void setName(String name) {
    }

    public void addEntry(String text) {
        items.addElement(new ItemNode(text));
    }

    public Bounds getPreferredSize(int maxWidth) {
        return new Bounds(0, 0, maxWidth, items.size() * font.getHeight());
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(Palette.getColor(1));
        for (int i = 0; i < items.size(); i++) {
            // Each line is drawn one font height below the previous one, which matches the height
            // that getPreferredSize asks for.
            g.drawString("\u2022 " + ((ItemNode) items.elementAt(i)).getLabel(), x + 2, y + i * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
