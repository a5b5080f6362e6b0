package unnamed;

/**
 * A full-screen window with a title, one content container, the soft-key bar (screen) wired to
 * the form and a popup menu. It calls the subclass's initLayout and createMenu once, routes keys
 * to handleKey and commands to handleCommand: "openmenu" shows the menu, "rightbutton" closes the
 * window unless the subclass consumes it.
 */
public class SettingsForm extends Screen implements CommandHandler {

    protected ClockScreen screen;
    protected Menu menu;
    private final TextNode title;
    private final Container body;
    private FormListener listener;

    public SettingsForm() {
        title = new TextNode("");
        title.setFocusable(false);
        title.setFillWidth(true);
        title.setForeground(new ColorStyle(Palette.getColor(4)));
        title.setBackground(new ColorStyle(Palette.getColor(0)));
        super.add(title);
        body = new Container(new VerticalLayout());
        super.add(body);
        screen = new ClockScreen();
        screen.setListener(this);
        super.add(screen);
        initLayout();
        createMenu();
    }

    /** Builds the content; called once by the constructor. */
    public void initLayout() {
    }

    /** Builds the popup menu; called once by the constructor. */
    public void createMenu() {
    }

    /** Shows the window in the colours of the scheme in use. */
    public void setVisible(boolean visible) {
        if (visible) {
            reloadTheme();
        }
        super.setVisible(visible);
    }

    /** Takes the title colours of the scheme in use. */
    public void reloadTheme() {
        title.setForeground(new ColorStyle(Palette.getColor(4)));
        title.setBackground(new ColorStyle(Palette.getColor(0)));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void add(ListItem item) {
        body.add(item);
    }

    public void setContent(ListItem item) {
        body.setContent(item);
    }

    public void setListener(FormListener listener) {
        this.listener = listener;
    }

    public int selectedIndex() {
        return selectable().indexOf(getFocusedItem());
    }

    protected void onFocusChange(ListItem item, int type) {
        if (listener != null) {
            if (type == ItemEvent.SELECTED) {
                listener.itemSelected(new ItemEvent(item, type));
            } else {
                listener.itemUnselected(new ItemEvent(item, type));
            }
        }
    }

    public void handleCommand(CommandEvent event) {
        if ("openmenu".equals(event.getCommand()) && menu != null && menu.size() > 0) {
            Bounds bar = screen.getBounds();
            menu.showAt(x + 1, bar.y - menu.getSize().height - 1, false);
            event.consume();
        }
    }

    /** Presses the soft keys; after them an unconsumed "rightbutton" closes the window. */
    protected void handleKey(KeyEvent event) {
        int key = event.getKeyCode();
        if (event.getCode() != KeyEvent.PRESSED || key != 14 && key != 15) {
            return;
        }
        SoftCommand command = key == 14 ? screen.getMenuCommand() : screen.getNavCommand();
        CommandEvent commandEvent = new CommandEvent(command, command.getCommand());
        handleCommand(commandEvent);
        if (!commandEvent.isConsumed() && "rightbutton".equals(command.getCommand()) && !isPaused()) {
            setVisible(false);
        }
        event.consume();
    }
}
