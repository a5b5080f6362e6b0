package unnamed;

/** Takes the keys of a window in its place (see Screen.setKeyListener). */
public interface KeyListener {

    void handleKey(KeyEvent event);
}
