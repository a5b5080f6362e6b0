package unnamed;

/** One option of a ChoiceNode or one entry of a ListNode: its label and its value. */
public class ItemNode {

    private String label;
    private String value;

    public ItemNode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value != null ? value : label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
