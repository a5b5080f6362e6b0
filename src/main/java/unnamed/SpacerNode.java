package unnamed;

/** An empty gap of one line between groups of a form. */
public class SpacerNode extends ListItem {

    public Bounds getPreferredSize(int maxWidth) {
        return new Bounds(0, 0, 1, font.getHeight());
    }
}
