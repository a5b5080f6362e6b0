package unnamed;

/** A group of menu commands that MenuHandler hands on (clipboard, cleanup, bookmarks). */
public interface LinkHandler {

    void handleCommand(String command);

    void handleAction(String name, String action);
}
