package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An input field of a page: it shows its initial text until something is typed, opens a TextBox
 * on fire (SearchScreen) and keeps the page variable of its name at the typed text. The mode
 * (its key) says what the field is for: "search", "to_url", or none for a form field.
 */
public class BaseScreen extends TextContainerNode {

    protected int state;
    private String mode;
    private int inputMode;
    private String name;
    private String inputText;
    private Image icon;

    public BaseScreen(String initialText) {
        super(initialText);
    }

    public String getInitialText() {
        return text;
    }

    public String getMode() {
        return mode;
    }

    public void setKey(String mode) {
        this.mode = mode;
    }

    public int getInputMode() {
        return inputMode;
    }

    /** 1 masks the text (a password). */
    public void setInputMode(int mode) {
        inputMode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public String getText() {
        return inputText != null ? inputText : text;
    }

    public void setInputText(String value) {
        inputText = value;
        Page page = getPage();
        if (page != null && name != null) {
            page.setVariable(name, value);
        }
    }

    /** A named field with an initial text gives it to its page variable. */
    void publish() {
        if (text.length() > 0 && inputText == null) {
            setInputText(text);
        }
    }

    protected String shownText() {
        String shown = getText();
        if (inputMode == 1 && inputText != null) {
            StringBuffer masked = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                masked.append('*');
            }
            shown = masked.toString();
        }
        return shown;
    }

    public Bounds getPreferredSize(int maxWidth) {
        Bounds size = super.getPreferredSize(maxWidth - (icon == null ? 0 : icon.getWidth() + 2));
        if (icon != null) {
            size.width += icon.getWidth() + 2;
            size.height = Math.max(size.height, icon.getHeight());
        }
        return size;
    }

    public void paint(Graphics g) {
        int shift = 0;
        if (icon != null) {
            g.drawImage(icon, x, y + 1, Graphics.TOP | Graphics.LEFT);
            shift = icon.getWidth() + 2;
        }
        x += shift;
        width -= shift;
        super.paint(g);
        x -= shift;
        width += shift;
    }
}
