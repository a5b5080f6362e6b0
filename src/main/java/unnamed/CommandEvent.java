package unnamed;

/** A command string sent by a soft key, a menu item or a widget to its CommandHandler. */
public class CommandEvent {

    private final ListItem item;
    private final String command;
    private boolean consumed;

    public CommandEvent(ListItem item, String command) {
        this.item = item;
        this.command = command;
    }

    public ListItem getItem() {
        return item;
    }

    public String getCommand() {
        return command;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
