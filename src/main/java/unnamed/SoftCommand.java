/*
 * Holds a label, an optional tip and a command string, and sends a CommandEvent to its handler
 * when pressed or activated. Its preferred size fits the label and tip as one line with a 2-pixel
 * inset. Painting fills the focus colour behind a focused command and uses the soft-key text
 * colour inside a ClockScreen, otherwise the text colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A labelled command: a soft key of a ClockScreen, a menu item or a WML command label. */
public class SoftCommand extends ListItem {

    private String label;
    private String savedLabel;
    private String command;
    private String tip;
    private CommandHandler handler;
    private int anchor;

    public SoftCommand(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        // The parent is laid out again only once it has a width, so a label set before the first
        // layout triggers no relayout.
        if (parent != null && parent.width > 0) {
            parent.commitLayout();
        }
        repaint();
    }

    public String getSavedLabel() {
        return savedLabel;
    }

    public void setSavedLabel(String label) {
        savedLabel = label;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setHandler(CommandHandler handler) {
        this.handler = handler;
    }

    public CommandHandler getHandler() {
        return handler;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    /** Sends the command to the handler. */
    public void press() {
        // Without a handler or a command, a press does nothing.
        if (handler != null && command != null) {
            handler.handleCommand(new CommandEvent(this, command));
        }
    }

    public void activate() {
        press();
    }

    public Bounds getPreferredSize(int maxWidth) {
        String text = tip != null ? label + ' ' + tip : label;
        // The 4 extra pixels cover the 2-pixel left inset used in paint; for example, a 50-pixel
        // text asks for 54, capped at maxWidth.
        int w = text == null ? 0 : font.stringWidth(text) + 4;
        return new Bounds(0, 0, Math.min(w, maxWidth), font.getHeight() + 2);
    }

    public void paint(Graphics g) {
        // A command with no label draws nothing, not even its focus background.
        if (label == null) {
            return;
        }
        if (isFocused()) {
            g.setColor(Palette.getColor(3));
            g.fillRect(x, y, width, height);
        }
        g.setFont(font);
        g.setColor(color(foreground, parent instanceof ClockScreen ? 9 : 1));
        g.drawString(tip != null ? label + ' ' + tip : label, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
