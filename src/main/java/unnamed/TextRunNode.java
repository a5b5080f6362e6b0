/*
 * A focusable check box or, once setGroup gives it a RadioGroup, a radio button; paint draws a
 * square or circle, its label and an optional second line. Fire calls activate, which toggles an
 * ungrouped box through setChecked or hands a grouped one to its group. setChecked writes the page
 * variable only for a named, ungrouped box that is on a page, so publish replays a tick made
 * before the box had a page.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A check box, or a radio button when it has a group: a box, its label and an optional
 * description. Fire ticks it; a named box keeps its page variable at its value or empty.
 */
public class TextRunNode extends ListItem {

    boolean checked;
    private String text = "";
    private String description;
    private String name;
    private String value;
    private RadioGroup group;
    private boolean highlighted;

    public TextRunNode() {
        focusable = true;
    }

    public TextRunNode(String text) {
        this();
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        // An unset value reads as "on", so a ticked named box without a value stores "on" in its
        // variable.
        return value != null ? value : "on";
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setGroup(RadioGroup group) {
        this.group = group;
        // The group must not be null, because join is called on it at once.
        group.join(this);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        Page page = getPage();
        // An unticked box writes an empty string rather than removing the variable; a box in a
        // group never writes it here.
        if (page != null && name != null && group == null) {
            page.setVariable(name, checked ? getValue() : "");
        }
        repaint();
    }

    /** Sets the page variable of a box that was ticked before it was on the page. */
    void publish() {
        if (checked) {
            if (group != null) {
                group.select(this);
            } else {
                setChecked(true);
            }
        }
    }

    public void activate() {
        if (group != null) {
            group.select(this);
        } else {
            setChecked(!checked);
        }
    }

    protected void handleKey(KeyEvent event) {
        if (event.getKeyCode() == Canvas.FIRE && event.getCode() == KeyEvent.PRESSED) {
            activate();
        }
    }

    public Bounds getPreferredSize(int maxWidth) {
        int lines = description != null ? 2 : 1;
        // The box takes the font height plus 4 pixels before the wider of label and description,
        // e.g. font height 12 and a 50-pixel label give 66.
        int w = font.getHeight() + 4 + Math.max(font.stringWidth(text),
                description != null ? font.stringWidth(description) : 0);
        return new Bounds(0, 0, Math.min(w, maxWidth), lines * font.getHeight() + 2);
    }

    public void paint(Graphics g) {
        boolean focused = isFocused();
        if (focused || highlighted) {
            g.setColor(Palette.getColor(3));
            g.fillRect(x, y, width, height);
        }
        // The box is 4 pixels smaller than a line and drawn 3 pixels down; its mark is inset a
        // further 2 pixels on each side.
        int box = font.getHeight() - 4;
        g.setColor(color(foreground, 1));
        if (group != null) {
            g.drawArc(x + 1, y + 3, box, box, 0, 360);
            if (checked) {
                g.fillArc(x + 3, y + 5, box - 4, box - 4, 0, 360);
            }
        } else {
            g.drawRect(x + 1, y + 3, box, box);
            if (checked) {
                g.fillRect(x + 3, y + 5, box - 3, box - 3);
            }
        }
        g.setFont(font);
        g.setColor(focused ? Palette.getColor(5) : color(foreground, 1));
        g.drawString(text, x + box + 5, y + 1, Graphics.TOP | Graphics.LEFT);
        if (description != null) {
            g.drawString(description, x + box + 5, y + 1 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
