/*
 * A text item that opens its address through UrlResolver when fire is pressed or activate is
 * called. This replaces ListItem.activate, so no ItemEvent goes up to the containers. When focused
 * it uses palette entry 5. Otherwise it uses its own colour, or entry 2 or 1 depending on
 * PageSettings.colorPages. It is underlined when PageSettings.underlineLinks is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A link: fire opens its address, or submits its target (a WML go or an HTML form). */
public class LinkNode extends TextNode {

    private String url;
    private LinkTarget target;

    public LinkNode(String text) {
        super(text);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LinkTarget getTarget() {
        return target;
    }

    public void setTarget(LinkTarget target) {
        this.target = target;
    }

    public void activate() {
        UrlResolver.open(this);
    }

    protected void handleKey(KeyEvent event) {
        // Only the press acts, so repeats and releases do not open the link again.
        if (event.getKeyCode() == Canvas.FIRE && event.getCode() == KeyEvent.PRESSED) {
            activate();
        }
    }

    protected int textColor() {
        if (isFocused()) {
            return Palette.getColor(5);
        }
        return foreground != null ? foreground.color : Palette.getColor(PageSettings.colorPages ? 2 : 1);
    }

    protected void decorate(Graphics g, int x, int y, int width) {
        if (PageSettings.underlineLinks) {
            // The underline runs across the given width, one pixel below the font baseline.
            int base = y + font.getBaselinePosition() + 1;
            g.drawLine(x, base, x + width, base);
        }
    }
}
