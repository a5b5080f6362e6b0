package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text that wraps to the width it is given, with an optional icon before it. A focusable text is
 * a row of a list (a clipboard entry, a bookmark folder); the key and the collection name carry
 * what the row stands for.
 */
public class TextNode extends ListItem {

    protected String text;
    protected Image icon;
    private String key;
    private String collectionId;
    private boolean framed;
    private String[] lines = new String[0];
    private int wrappedWidth = -1;

    public TextNode() {
        this("");
    }

    public TextNode(String text) {
        this(null, text);
    }

    public TextNode(Image icon, String text) {
        this.icon = icon;
        this.text = text == null ? "" : text;
        focusable = true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        wrappedWidth = -1;
        repaint();
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String id) {
        collectionId = id;
    }

    public void setFramed(boolean framed) {
        this.framed = framed;
    }

    /** Space between the wrapped lines, from the line interval of the settings. */
    protected int lineGap() {
        return PageSettings.interval - 1;
    }

    private int iconWidth() {
        return icon == null ? 0 : icon.getWidth() + 2;
    }

    /** Breaks the text into lines no wider than width, at spaces where it can. */
    protected String[] wrap(int width) {
        if (width == wrappedWidth) {
            return lines;
        }
        Vector out = new Vector();
        Font f = font;
        int avail = Math.max(width - iconWidth() - 2, f.charWidth('W'));
        int start = 0;
        int length = text.length();
        while (start < length) {
            while (start < length && text.charAt(start) == ' ') {
                start++;
            }
            if (start == length) {
                break;
            }
            int end = start;
            int lastSpace = -1;
            while (end < length && text.charAt(end) != '\n'
                    && f.substringWidth(text, start, end - start + 1) <= avail) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < length && text.charAt(end) != '\n' && text.charAt(end) != ' ' && lastSpace > start) {
                end = lastSpace + 1;
            } else if (end == start) {
                end = start + 1;
            }
            out.addElement(text.substring(start, end).trim());
            start = end < length && text.charAt(end) == '\n' ? end + 1 : end;
        }
        // built before it is published: another thread may lay out or paint the same text
        String[] wrapped = new String[out.size()];
        out.copyInto(wrapped);
        lines = wrapped;
        wrappedWidth = width;
        return wrapped;
    }

    public Bounds getPreferredSize(int maxWidth) {
        String[] rows = wrap(maxWidth);
        int w = 0;
        for (int i = 0; i < rows.length; i++) {
            w = Math.max(w, font.stringWidth(rows[i]));
        }
        int lineHeight = font.getHeight() + lineGap();
        int h = Math.max(1, rows.length) * lineHeight;
        if (icon != null) {
            h = Math.max(h, icon.getHeight());
        }
        return new Bounds(0, 0, Math.min(w + iconWidth() + 2, maxWidth), h + (framed ? 2 : 0));
    }

    /** Colour of the text: palette entry 1, or 5 when focused. */
    protected int textColor() {
        return isFocused() ? Palette.getColor(5) : color(foreground, 1);
    }

    public void paint(Graphics g) {
        if (background != null) {
            g.setColor(background.color);
            g.fillRect(x, y, width, height);
        }
        if (isFocused()) {
            g.setColor(Palette.getColor(3));
            g.fillRect(x, y, width, height);
        }
        if (framed) {
            g.setColor(Palette.getColor(7));
            g.drawRect(x, y, width - 1, height - 1);
        }
        int tx = x + 1;
        if (icon != null) {
            g.drawImage(icon, tx, y + 1, Graphics.TOP | Graphics.LEFT);
            tx += iconWidth();
        }
        String[] rows = wrap(width);
        g.setFont(font);
        g.setColor(textColor());
        int lineHeight = font.getHeight() + lineGap();
        for (int i = 0; i < rows.length; i++) {
            int ty = y + (framed ? 1 : 0) + i * lineHeight;
            if (hAlign == 1) {
                g.drawString(rows[i], x + width / 2, ty, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(rows[i], tx, ty, Graphics.TOP | Graphics.LEFT);
            }
            decorate(g, tx, ty, font.stringWidth(rows[i]));
        }
    }

    /** Hook for links to underline each line. */
    protected void decorate(Graphics g, int x, int y, int width) {
    }
}
