package unnamed;

import javax.microedition.lcdui.Canvas;

/** A row of a form that sends its action to a listener when fired (the cleanup actions). */
public class ActionNode extends TextNode {

    private String action;
    private CommandHandler listener;

    public ActionNode(String label) {
        super(label);
        setFramed(true);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setListener(CommandHandler listener) {
        this.listener = listener;
    }

    public void activate() {
        if (listener != null) {
            listener.handleCommand(new CommandEvent(this, action));
        }
    }

    protected void handleKey(KeyEvent event) {
        if (event.getKeyCode() == Canvas.FIRE && event.getCode() == KeyEvent.PRESSED) {
            activate();
            event.consume();
        }
    }
}
