package unnamed;

/**
 * A button of a page: fire submits its form, or runs the program's own action of its name (the
 * home page's "more" button opens the bookmarks).
 */
public class ButtonNode extends TextContainerNode {

    private String name;
    private LinkTarget target;

    public ButtonNode(String label) {
        super(label);
    }

    public void setLabel(String label) {
        text = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTarget(LinkTarget target) {
        this.target = target;
    }

    public void activate() {
        if (target != null) {
            target.submit();
        } else if (name != null) {
            MenuHandler.getInstance().handleAction(name, text);
        }
    }
}
