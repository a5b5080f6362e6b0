package unnamed;

import java.util.Vector;

/** The radio buttons of one name: choosing one clears the others and sets the page variable. */
public class RadioGroup {

    public String name;
    private final Vector buttons = new Vector();

    void join(TextRunNode button) {
        if (!buttons.contains(button)) {
            buttons.addElement(button);
        }
    }

    public void select(TextRunNode button) {
        for (int i = 0; i < buttons.size(); i++) {
            TextRunNode other = (TextRunNode) buttons.elementAt(i);
            other.checked = other == button;
        }
        button.checked = true;
        Page page = button.getPage();
        if (page != null && name != null) {
            page.setVariable(name, button.getValue());
        }
        MainCanvas.getInstance().repaint();
    }
}
