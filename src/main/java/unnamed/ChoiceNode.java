/*
 * Keeps a list of option items and one chosen index. Every change of the choice, by key or by
 * setSelectedIndex, writes the chosen item's value into the owning page's variable of the choice's
 * name and repaints.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A choice of options (a settings choice, a page's select): left and right, or fire, move the
 * choice; a named choice keeps the page variable of its name at the chosen value.
 */
public class ChoiceNode extends ListItem {

    private final Vector options = new Vector();
    private int selected;
    private String name;

    public ChoiceNode() {
        focusable = true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void add(ItemNode item) {
        options.addElement(item);
    }

    public ItemNode[] getItems() {
        ItemNode[] list = new ItemNode[options.size()];
        options.copyInto(list);
        return list;
    }

    public void setItem(ItemNode item, int index) {
        options.setElementAt(item, index);
    }

    /** The options are all read: the first becomes the chosen one. */
    public void complete() {
        setSelectedIndex(selected);
    }

    public ItemNode getSelectedItem() {
        return options.isEmpty() ? null : (ItemNode) options.elementAt(selected);
    }

    public void setSelectedIndex(int index) {
        // An index out of range keeps the old choice, but the page variable is still written and
        // the widget still repainted.
        if (index >= 0 && index < options.size()) {
            selected = index;
        }
        Page page = getPage();
        if (page != null && name != null && getSelectedItem() != null) {
            page.setVariable(name, getSelectedItem().getValue());
        }
        repaint();
    }

    protected void handleKey(KeyEvent event) {
        int key = event.getKeyCode();
        // Released keys are ignored so one press moves the choice once. An empty list returns
        // here, because the modulo below would otherwise divide by a count of zero.
        if (event.getCode() == KeyEvent.RELEASED || options.isEmpty()) {
            return;
        }
        if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.FIRE) {
            int count = options.size();
            // Left adds count-1, which modulo count steps back one: with 3 options at index 0,
            // (0+2)%3 = 2, the last. Right and fire step forward and wrap from the last option to
            // 0.
            setSelectedIndex((selected + (key == Canvas.LEFT ? count - 1 : 1)) % count);
            event.consume();
        }
    }

    public Bounds getPreferredSize(int maxWidth) {
        int w = preferredWidth;
        if (w <= 0) {
            for (int i = 0; i < options.size(); i++) {
                w = Math.max(w, font.stringWidth(((ItemNode) options.elementAt(i)).getLabel()));
            }
            // With no preferred width, 20 pixels beyond the widest label leave room for the arrows
            // painted at both edges. The result is still capped at maxWidth.
            w += 20;
        }
        return new Bounds(0, 0, Math.min(w, maxWidth), font.getHeight() + 4);
    }

    public void paint(Graphics g) {
        paintFrame(g);
        ItemNode item = getSelectedItem();
        g.drawString("<", x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(">", x + width - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
        if (item != null) {
            g.drawString(item.getLabel(), x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
