package unnamed;

import javax.microedition.lcdui.Graphics;

/** Vertical scroll position of a window's body, drawn as a thin bar at its right edge. */
public class ScrollBar {

    /** Direction codes of scroll(): 3 up, 4 down. */
    public static final int UP = 3;
    public static final int DOWN = 4;

    public int offset;
    /** Height of the content and of the visible part. */
    public int total;
    public int visible;

    /** Scrolls by amount steps of a font line in the direction. */
    public void scroll(int direction, int amount) {
        int step = MimeTypes.defaultFont.getHeight() * 2 * amount;
        setOffset(direction == UP ? offset - step : offset + step);
        MainCanvas.getInstance().repaint();
    }

    public void setOffset(int value) {
        offset = Math.max(0, Math.min(value, total - visible));
    }

    public boolean canScroll(int direction) {
        return direction == UP ? offset > 0 : offset < total - visible;
    }

    public void paint(Graphics g, int x, int y) {
        if (total <= visible || visible <= 0) {
            return;
        }
        int h = Math.max(6, visible * visible / total);
        int top = y + (visible - h) * offset / (total - visible);
        g.setColor(Palette.getColor(7));
        g.fillRect(x - 2, top, 2, h);
    }
}
