package unnamed;

/** A block of text that is read, not chosen: a dialog's message, an error page's text. */
public class TextMessage extends TextNode {

    public TextMessage() {
        this("");
    }

    public TextMessage(String text) {
        super(text);
        focusable = false;
        fillWidth = true;
    }
}
