package unnamed;

/** An item of a container took (801) or lost (802) the focus, or was activated (801). */
public class ItemEvent {

    public static final int SELECTED = 801;
    public static final int UNSELECTED = 802;

    private final ListItem item;
    private final int type;
    private boolean consumed;

    public ItemEvent(ListItem item, int type) {
        this.item = item;
        this.type = type;
    }

    public ListItem getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
