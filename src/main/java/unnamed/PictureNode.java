/*
 * Sizes and draws an image centred above a one-line label. Both sit within the bounds the layout
 * gives the node. An empty label takes no height and a null image takes no space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image with a label under it (a dialog's picture). */
public class PictureNode extends ListItem {

    private Image image;
    private String label = "";

    public void setImage(Image image) {
        this.image = image;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Bounds getPreferredSize(int maxWidth) {
        int w = font.stringWidth(label);
        // The width is the wider of label and image, cut to maxWidth; for example, a 40x30 image
        // with a 60-pixel label asks for 60 by 30 plus one font line.
        int h = label.length() > 0 ? font.getHeight() : 0;
        if (image != null) {
            w = Math.max(w, image.getWidth());
            h += image.getHeight();
        }
        return new Bounds(0, 0, Math.min(w, maxWidth), h);
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        if (label.length() > 0) {
            g.setFont(font);
            g.setColor(Palette.getColor(1));
            // The label sits on the bottom font line of the node's height, so extra height set by
            // the layout falls between the image and the label.
            g.drawString(label, x + width / 2, y + height - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
