/*
 * Menu is a Screen that shows either as a popup window on MainCanvas or, when it is an item of
 * another Menu, as a one-line "title >" entry. showAt sizes the window, keeps it on screen, saves
 * the soft-key labels of the screen beneath for a root menu, and shows it. activate opens a
 * sub-menu beside its entry and links parentMenu, and dismiss hides the whole chain and puts the
 * saved labels back. Keys act only on the menu now shown: choosing an entry either runs the
 * entry's own handler or sends a CommandEvent to the nearest menu in the chain that has a
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A popup menu: a small window of MenuItems and sub-menus. Up and down move the focus, fire or the
 * left soft key chooses (a sub-menu opens beside it), the right soft key closes the menu.
 */
public class Menu extends Screen {

    private final String title;
    /**
     * Gets the commands of entries that have no handler of their own, including those of sub-menus
     * without a listener.
     */
    private CommandHandler listener;
    /**
     * Set by activate; non-null while this menu is an opened sub-menu.
     */
    private Menu parentMenu;
    /** The soft-key labels of the window under the menu, given back when the menu closes. */
    private ClockScreen keysUnder;
    /**
     * Null when there is nothing to give back; only a root menu fills it.
     */
    private String[] labelsUnder;

    public Menu(String title) {
        this.title = title;
        setFocusable(true);
        setFillWidth(true);
        getLayout().topPadding = 2;
        getLayout().bottomPadding = 2;
        setLayout(getLayout());
    }

    public void setListener(CommandHandler listener) {
        this.listener = listener;
    }

    public Bounds getSize() {
        // The items are measured within 4/5 of the screen width, and then the width shrinks to the
        // widest item plus 12. On a 240-pixel screen the cap is 192, so a widest item of 100 gives
        // 112. With no items, the width is 0.
        Bounds size = getLayout().measure(this, MainCanvas.getInstance().getWidth() * 4 / 5);
        int w = 0;
        for (int i = 0; i < itemCount; i++) {
            w = Math.max(w, items[i].getPreferredSize(size.width).width + 12);
        }
        size.width = Math.min(w, size.width);
        return size;
    }

    /** Shows the menu with its top-left corner at (x, y), kept inside the screen. */
    public void showAt(int x, int y, boolean keepFocus) {
        MainCanvas canvas = MainCanvas.getInstance();
        Bounds size = getSize();
        // The bottom strip, one font height plus 3 pixels high, stays free. With a height of 320,
        // a font height of 14 and a 100-pixel menu, y can be at most 203; a menu taller than that
        // space starts at 0.
        int bottom = canvas.getHeight() - MimeTypes.defaultFont.getHeight() - 3;
        x = Math.max(0, Math.min(x, canvas.getWidth() - size.width));
        y = Math.max(0, Math.min(y, bottom - size.height));
        super.setBounds(x, y, size.width, size.height);
        // The items are laid out again at the new position.
        getLayout().place(this);
        Screen under = MainCanvas.getInstance().getCurrent();
        // Only a root menu saves the labels, so a sub-menu never overwrites what its root kept.
        if (parentMenu == null && under != this && under != null && under.getSoftKeys() != null) {
            keysUnder = under.getSoftKeys();
            labelsUnder = new String[] {keysUnder.getMenuCommand().getLabel(), keysUnder.getNavCommand().getLabel()};
        }
        MainCanvas.getInstance().show(this);
        // setVisible passes true so that a menu opened again keeps its earlier focus.
        if (!keepFocus || getFocusedItem() == null) {
            focusFirst();
        }
    }

    /**
     * Sets the bounds directly and then re-places the items.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        getLayout().place(this);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            Bounds size = getSize();
            MainCanvas canvas = MainCanvas.getInstance();
            // Asks for the bottom-left corner; showAt lifts the menu above the reserved strip.
            showAt(0, canvas.getHeight() - size.height, true);
        } else {
            MainCanvas.getInstance().hide(this);
        }
    }

    public boolean isVisible() {
        // A sub-menu also counts as visible while it lies in the chain above the current menu.
        return MainCanvas.getInstance().getCurrent() == this || parentMenu != null && isOpen();
    }

    private boolean isOpen() {
        // Walks from the current screen through parentMenu links; true when this menu is the
        // current one or one of its ancestors.
        for (Screen s = MainCanvas.getInstance().getCurrent(); s instanceof Menu; s = ((Menu) s).parentMenu) {
            if (s == this) {
                return true;
            }
        }
        return false;
    }

    /** Closes this menu and the menus it was opened from. */
    public void dismiss() {
        Menu root = this;
        // Hides every menu up to the root; only the root's saved labels are put back.
        for (Menu m = this; m != null; m = m.parentMenu) {
            MainCanvas.getInstance().hide(m);
            root = m;
        }
        root.giveBackKeys();
        MainCanvas.getInstance().repaint();
    }

    private void giveBackKeys() {
        if (labelsUnder != null) {
            keysUnder.getMenuCommand().setLabel(labelsUnder[0]);
            keysUnder.getNavCommand().setLabel(labelsUnder[1]);
            labelsUnder = null;
        }
    }

    /** The menu shown as an item of its parent menu opens beside it. */
    public void activate() {
        // Only a sub-menu held by a Menu opens; it appears at the middle of its entry, on the same
        // row, with focus on its first item.
        if (parent instanceof Menu) {
            parentMenu = (Menu) parent;
            showAt(x + width / 2, y, false);
        }
    }

    protected void handleKey(KeyEvent event) {
        // a sub-menu that is only an item of its parent leaves the keys to the parent
        if (event.getCode() != KeyEvent.PRESSED || MainCanvas.getInstance().getCurrent() != this) {
            return;
        }
        int key = event.getKeyCode();
        ListItem item = getFocusedItem();
        // RIGHT opens only a focused sub-menu.
        if (key == Canvas.FIRE || key == 14 || key == Canvas.RIGHT && item instanceof Menu) {
            if (item instanceof Menu) {
                item.activate();
            } else if (item instanceof MenuItem) {
                MenuItem entry = (MenuItem) item;
                Menu owner = this;
                // The nearest menu up the chain that has a listener receives the command.
                while (owner.parentMenu != null && owner.listener == null) {
                    owner = owner.parentMenu;
                }
                // The whole chain is closed before the command runs.
                dismiss();
                if (entry.getHandler() == null && owner.listener != null) {
                    owner.listener.handleCommand(new CommandEvent(entry, entry.getCommand()));
                } else {
                    entry.press();
                }
            }
            // The key is used up even when the focused item is neither a Menu nor a MenuItem.
            event.consume();
        } else if (key == 15 || key == Canvas.LEFT) {
            // This closes only this level; the parent lays out again, and labels come back only if
            // this menu saved them.
            MainCanvas.getInstance().hide(this);
            if (parentMenu != null) {
                parentMenu.getLayout().place(parentMenu);
            }
            giveBackKeys();
            event.consume();
        }
    }

    public Bounds getPreferredSize(int maxWidth) {
        // Size as an entry of its parent: the title plus 14 pixels for " >" and its margins, and
        // one line plus 2 pixels high.
        return new Bounds(0, 0, Math.min(maxWidth, font.stringWidth(title) + 14), font.getHeight() + 2);
    }

    public void paint(Graphics g) {
        // When it is neither shown nor in the open chain, it is painted as an entry of its parent
        // and highlighted when the parent's focus is on it.
        if (MainCanvas.getInstance().getCurrent() != this && !isOpen()) {
            // drawn as an item of its parent menu
            if (parent instanceof Menu && ((Menu) parent).getFocusedItem() == this) {
                g.setColor(Palette.getColor(3));
                g.fillRect(x, y, width, height);
            }
            g.setFont(font);
            g.setColor(Palette.getColor(1));
            g.drawString(title + " >", x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(Palette.getColor(6));
        g.fillRect(x, y, width, height);
        for (int i = 0; i < itemCount; i++) {
            // An open sub-menu is skipped here because it paints itself as its own window.
            if (!(items[i] instanceof Menu && ((Menu) items[i]).isOpen())) {
                items[i].paint(g);
            }
        }
        g.setColor(Palette.getColor(7));
        g.drawRect(x, y, width - 1, height - 1);
    }
}
