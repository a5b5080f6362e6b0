/*
 * A form window that lists the history as full-width links. initCommands rebuilds the list on each
 * call and sets the soft-key labels and the open command. Choosing Открыть, or pressing fire on a
 * link, hides the window. With Открыть, the focused link is then activated.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/** The window of the visited addresses, newest first: fire opens one, Назад closes. */
public class HistoryScreen extends SettingsForm {

    private Container list;

    public HistoryScreen() {
        setTitle("История");
    }

    public void initLayout() {
        list = new Container(new VerticalLayout());
        setContent(list);
    }

    /** Fills the list from the history and sets the soft keys. */
    public void initCommands() {
        screen.getMenuCommand().setLabel("Открыть");
        screen.getMenuCommand().setCommand("open_history");
        screen.getNavCommand().setLabel("Назад");
        list.clear();
        java.util.Vector history = HistoryManager.getInstance().history;
        // Walking backward puts the newest address at the top.
        for (int i = history.size() - 1; i >= 0; i--) {
            String url = (String) history.elementAt(i);
            LinkNode link = new LinkNode(url);
            link.setUrl(url);
            link.setFillWidth(true);
            list.add(link);
        }
        // An empty history shows one unfocusable placeholder line instead.
        if (history.isEmpty()) {
            TextNode empty = new TextNode(Strings.EMPTY);
            empty.setFocusable(false);
            list.add(empty);
        }
        focusFirst();
    }

    public void handleCommand(CommandEvent event) {
        if ("open_history".equals(event.getCommand())) {
            ListItem item = getFocusedItem();
            // The window hides first. A focused item that is not a link just closes the window
            // without opening anything.
            setVisible(false);
            if (item instanceof LinkNode) {
                item.activate();
            }
            event.consume();
        }
    }

    protected void handleKey(KeyEvent event) {
        super.handleKey(event);
        // After the form has handled the key, a fire press on a link also closes this window.
        if (event.getKeyCode() == Canvas.FIRE && event.getCode() == KeyEvent.PRESSED && getFocusedItem() instanceof LinkNode) {
            setVisible(false);
        }
    }
}
