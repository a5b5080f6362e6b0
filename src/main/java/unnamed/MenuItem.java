package unnamed;

/** An entry of a popup Menu: its label and the command sent to its handler. */
public class MenuItem extends SoftCommand {

    public MenuItem(String label) {
        super(label);
        setFocusable(true);
        setFillWidth(true);
    }
}
