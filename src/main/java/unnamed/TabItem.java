/*
 * A tab-bar cell sized around its icon; paint fills its bounds with a highlight colour when
 * needed, then draws the icon horizontally centred, 2 pixels from the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A tab of the home screen's tab bar: its icon, the id of its AppEntry and its address. */
public class TabItem extends ListItem {

    public int id;
    public String url;
    public boolean selected;
    private Image icon;
    private boolean dark;
    private boolean highlighted;

    public void setContent(Image icon) {
        this.icon = icon;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public Bounds getPreferredSize(int maxWidth) {
        // Without an icon the cell is 24 by 18; an icon adds 4 pixels of width to its own size.
        return new Bounds(0, 0, icon == null ? 24 : icon.getWidth() + 4, icon == null ? 18 : icon.getHeight());
    }

    public void paint(Graphics g) {
        // The && binds first, so highlighted always fills, while selected fills only when
        // AppTabBar has no selection image.
        if (highlighted || selected && AppTabBar.selectImage == null) {
            g.setColor(dark ? 0x567C94 : Palette.getColor(3));
            g.fillRect(x, y, width, height);
        }
        if (icon != null) {
            g.drawImage(icon, x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
