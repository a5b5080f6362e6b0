package unnamed;

/** Ends a line of a FlowLayout; one shared instance serves every break. */
public class LineBreakNode extends ListItem {

    private static LineBreakNode instance;

    public static LineBreakNode getInstance() {
        if (instance == null) {
            instance = new LineBreakNode();
        }
        return instance;
    }
}
