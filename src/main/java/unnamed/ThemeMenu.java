/*
 * Shows the colour schemes as a list of check boxes and lets the user preview, commit or revert
 * one. showColorSchemes builds the boxes once from Themes.names and Themes.descriptions and checks
 * the current scheme. Selecting a box previews it through applyThemeIndex, the OK soft key or fire
 * key commits it in applyTheme, and the right button restores savedTheme in revertSelection.
 * initLayout must run before showColorSchemes, reset or reloadTheme, which use the containers it
 * creates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import net.dratek.gorilla.Main;

public class ThemeMenu extends SettingsForm implements FormListener {

    private static ThemeMenu instance = null;
    private static final int STATE_SCHEMES = 11;
    private int state;
    private Image icon;
    private Page window;
    private Container themeList;
    private Container content;
    private Menu popupMenu;
    private Vector themes;
    private Layout pageLayout;
    /**
     * Last committed scheme index: read at construction, moved only by applyTheme, restored by
     * revertSelection.
     */
    private int savedTheme = DeviceInfo.getThemeIndex();
    /**
     * The checked or previewed scheme; read from DeviceInfo only when the boxes are first built,
     * then set by selection and revert.
     */
    private int selectedIndex;

    public static ThemeMenu getInstance() {
        if (instance == null) {
            instance = new ThemeMenu();
        }
        return instance;
    }

    private ThemeMenu() {
        setTitle("MenuWindow");
        loadIcon();
        state = 0;
        setListener(this);
    }

    /**
     * content wraps themeList; both get a padding of 2 and palette slot 0x06 as background, the
     * slot reloadTheme applies again.
     */
    public void initLayout() {
        content = new Container();
        content.setBackground(new ColorStyle(Palette.getColor(0x06)));
        content.getPadding().y = 2;
        content.getPadding().x = 2;
        themeList = new Container(new VerticalLayout());
        themeList.setBackground(new ColorStyle(Palette.getColor(0x06)));
        themeList.getPadding().y = 2;
        themeList.getPadding().x = 2;
        content.add(themeList);
        add(content);
    }

    private void loadIcon() {
        if (icon == null) {
            icon = ImageLoader.load("/appicon/face.png");
        }
    }

    public void onActivate() {
    }

    /**
     * Empties the list and replaces the popup menu; the boxes in themes survive and
     * showColorSchemes adds them back.
     */
    public void reset() {
        themeList.clear();
        popupMenu = null;
        popupMenu = new Menu("MenuWindow");
    }

    public void showColorSchemes() {
        state = STATE_SCHEMES;
        reset();

        setTitle("Цветовые схемы");
        screen.getNavCommand().setLabel("Back  ");
        // The menu soft key now sends "ok_theme", which handleCommand passes to applyTheme as a
        // commit; applyTheme and the right button set it back to "openmenu".
        SoftCommand action = screen.getMenuCommand();
        action.setCommand("ok_theme");
        action.setSavedLabel("OK");
        action.setLabel("OK");
        TextRunNode checkbox;
        int itemsCount;
        Separator separator = Separator.create();

        // Built only on the first call, so box order matches Themes.names and an index into themes
        // is also an index into Themes.palettes.
        if (themes == null) {
            selectedIndex = DeviceInfo.getThemeIndex();
            itemsCount = Themes.names.length;
            themes = new Vector(7);
            for (int i = 0; i < itemsCount; ++i) {
                checkbox = new TextRunNode(Themes.names[i]);
                checkbox.setDescription(Themes.descriptions[i]);
                themes.addElement(checkbox);
            }
        }

        itemsCount = themes.size();

        // Only the box at selectedIndex is checked; one Separator object goes before every box.
        for (int i = 0; i < itemsCount; ++i) {
            checkbox = (TextRunNode) themes.elementAt(i);
            checkbox.setHighlighted(false);
            if (i != selectedIndex) {
                checkbox.setChecked(false);
            } else {
                checkbox.setChecked(true);
                checkbox.focus();
            }

            themeList.add(separator);
            themeList.add(checkbox);
        }
        refresh();
        // The boxes get their window only once added, so the current scheme is focused here.
        ((TextRunNode) themes.elementAt(selectedIndex)).focus();

    }

    //-- Dispatcher
    public void updateCommands() {
        SoftCommand navCommand = screen.getNavCommand();
        SoftCommand menuCommand = screen.getMenuCommand();

        // While the popup is open the screen shows its select labels; otherwise the saved labels
        // return, with "Back" and "Menu" when none is saved or it is blank.
        if (popupMenu.isVisible()) {
            screen.showSelect();
        } else {
            String navLabel = navCommand.getSavedLabel();
            if (navLabel == null || navLabel.trim().length() <= 0) {
                navLabel = "Back";
            }
            navCommand.setLabel(navLabel);

            String menuLabel = menuCommand.getSavedLabel();

            if (menuLabel == null || menuLabel.trim().length() <= 0) {
                menuLabel = "Menu";
            }
            menuCommand.setLabel(menuLabel);

        }
        navCommand.repaint();
    }

    //-- Executer

    public void handleCommand(CommandEvent c) {
        String act = c.getCommand();
        if ("openmenu".equals(act)) {
            showPopup(c);
        } else if ("rightbutton".equals(act)) {
            revertSelection();
            screen.getMenuCommand().setCommand("openmenu");
        } else {
            screen.getNavCommand().setLabel("Back");
            if (state == 8) {
                if (act.equals("Back")) {
                    Main.display.setCurrent(ScreenStack.pop());
                }
            } else if (state == STATE_SCHEMES) {
                applyTheme(act);
            }
        }
    }

    private void applyTheme(String act) {
        if ("ok_theme".equals(act)) {
            // The palette becomes current, the index is stored, and savedTheme moves so a later
            // revert keeps this scheme. Night mode is on only for the name "Night mode " exactly,
            // trailing space included.
            Themes.current = Themes.palettes[selectedIndex];
            DeviceInfo.setThemeIndex(selectedIndex);
            savedTheme = selectedIndex;
            String theme = Themes.names[selectedIndex];
            if (theme != null) {
                DisplayState.nightMode = "Night mode ".equals(theme);
                MainCanvas.getInstance().setNightMode(DisplayState.nightMode);
            }

            App.getInstance().reloadTheme();
            setActive(false);
        }

        screen.getNavCommand().setLabel("Back");
        screen.getMenuCommand().setCommand("openmenu");
    }

    /**
     * By default the popup opens one pixel inside the form's bottom-left corner; with an item it
     * opens just above it, e.g. item y 100 and menu height 40 gives y 59.
     */
    public void showPopup(CommandEvent c) {
        int px = getX();
        px += 1;
        int py =
                getY() + getHeight() - popupMenu.getSize().height;
        py -= 1;
        ListItem curr = c.getItem();
        if (curr != null) {
            Bounds bounds = curr.getBounds();
            px = bounds.x + 1;
            py = bounds.y - popupMenu.getSize().height;
            py -= 1;
        }

        popupMenu.showAt(px, py, false);
        screen.getMenuCommand().setLabel("Choose");
        // The navigation label in use is saved so updateCommands can restore it once the popup
        // closes.
        screen.getNavCommand().setSavedLabel(screen.getNavCommand().getLabel());
        if (popupMenu.getSize().height != 7) {
            popupMenu.showAt(px, py, false);
            screen.getNavCommand().setLabel("Cancel ");
            screen.refresh();
        }
    }

    /**
     * In the schemes state the preview is dropped: selection, stored index and night-mode flag go
     * back to savedTheme. Then this window is deactivated and the App activated.
     */
    private void revertSelection() {
        if (state == STATE_SCHEMES) {
            selectedIndex = savedTheme;
            DeviceInfo.setThemeIndex(savedTheme);
            DisplayState.nightMode = "Night mode ".equals(Themes.names[selectedIndex]);
        } else {
            if (window != null) {
                if (pageLayout == null) {
                    pageLayout = new VerticalLayout();
                }
                window.setLayout(pageLayout);
            }
        }
        setActive(false);
        App.getInstance().setActive(true);
    }

    //-- Acceler
    public void keyReleased(KeyEvent ke) {
    }

    public void keyRepeated(KeyEvent ke) {
    }

    public void handleKey(KeyEvent ke) {
        // Only presses act: the release of the key that opened the list must not close it.
        if (ke.getCode() != KeyEvent.PRESSED) {
            return;
        }
        int key = ke.getKeyCode();

        // Codes 14 and 15 (the soft keys) go through handleCommand; the fire key
        // confirms the scheme directly.
        if (key == 14) {
            handleCommand(new CommandEvent(screen.getMenuCommand(), screen.getMenuCommand().getCommand()));
        } else if (key == 15) {
            handleCommand(new CommandEvent(screen.getNavCommand(), screen.getNavCommand().getCommand()));
        } else if (key == Canvas.FIRE) {
            if (state == STATE_SCHEMES) {
                applyTheme("ok_theme");
                ke.consume();
            }
        }
    }
    /**
     * Previews a scheme: stores the index and reloads the App's colours and this window's, but
     * leaves savedTheme alone so the right button can undo it.
     */
    private void applyThemeIndex(int index) {
        App app = App.getInstance();
        DeviceInfo.setThemeIndex(index);
        app.reloadTheme();
        reloadTheme();
    }

    /** This window takes the colours of the scheme in use too. */
    public void reloadTheme() {
        super.reloadTheme();
        content.setBackground(new ColorStyle(Palette.getColor(0x06)));
        themeList.setBackground(new ColorStyle(Palette.getColor(0x06)));
    }
    /**
     * Matches by identity, not equals; -1 when the list is not built or the box is not in it.
     */
    private int indexOf(TextRunNode theme) {
        if (themes == null) {
            return -1;
        }

        int itemCount = themes.size();
        for (int i=0; i< itemCount; ++i) {
            if (themes.elementAt(i) == theme) {
                return i;
            }
        }
        return -1;
    }

    //-- EventListener
    public void itemSelected(ItemEvent e) {
        // In the schemes state a selected box is previewed at once, with the night-mode flag set
        // from its text first.
        if (state == STATE_SCHEMES) {
            ListItem item = e.getItem();
            if (item instanceof TextRunNode) {
                TextRunNode checkbox = (TextRunNode) item;
                String schemeName = checkbox.getText();
                boolean nightMode = "Night mode ".equals(schemeName);
                DisplayState.nightMode = nightMode;
                selectedIndex = indexOf(checkbox);
                applyThemeIndex(selectedIndex);
             }
        }
    }

    /**
     * Clears only the highlight; the checked state is left unchanged.
     */
    public void itemUnselected(ItemEvent e) {
        if (state == STATE_SCHEMES) {
            ListItem item = e.getItem();
            if (item instanceof TextRunNode) {
                TextRunNode checkbox = (TextRunNode) item;
                checkbox.setHighlighted(false);
            }
        }
    }

}
