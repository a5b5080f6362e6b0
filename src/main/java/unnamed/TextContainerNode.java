package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A framed widget of a page that carries a text: a button or an input field. */
public class TextContainerNode extends ListItem {

    protected String text;

    public TextContainerNode(String text) {
        this.text = text == null ? "" : text;
        focusable = true;
    }

    public String getText() {
        return text;
    }

    /** The text as it is shown in the frame. */
    protected String shownText() {
        return text;
    }

    public Bounds getPreferredSize(int maxWidth) {
        int w = preferredWidth > 0 ? preferredWidth : font.stringWidth(shownText()) + 6;
        return new Bounds(0, 0, Math.min(w, maxWidth), font.getHeight() + 4);
    }

    public void paint(Graphics g) {
        paintFrame(g);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x + 1, y + 1, width - 2, height - 2);
        g.drawString(shownText(), x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    protected void handleKey(KeyEvent event) {
        if (event.getKeyCode() == Canvas.FIRE && event.getCode() == KeyEvent.PRESSED) {
            activate();
        }
    }
}
