/*
 * Builds form items from markup parse events: createItem runs for each opening tag, handleText for
 * character data, handleEnd for each closing tag, and reset clears state between documents. Two
 * stacks carry state across these calls. itemStack holds selects, lists and radio buttons whose
 * options or text are still arriving. formStack holds the LinkTarget opened by a form or go tag,
 * to which html-document inputs add parameters. Go and postfield handling depends on the last-tag
 * value stored on the Page, which this class both reads and sets.
 */
package unnamed;

import java.util.Stack;

/**
 * The parser allows you to construct a structure and form according to markup
 * 
 */
public class WmlFormBuilder extends MarkupHandler {

    /** Items whose content is still being read */
    private final Stack itemStack = new Stack();

    /**
     * Submission targets pushed by form and go tags and popped by their closing tags; peek gives
     * the innermost one, which inputs add parameters to.
     */
    private final Stack formStack = new Stack();

    /**
     * Current radio group, kept across radio inputs with the same name and registered with the
     * page the first time it appears.
     */
    private RadioGroup radioGroup;

    /**
     * Index of the next option in the current select whose label handleText fills; reset to 0 on
     * each select tag.
     */
    private int optionIndex;

    /**
     * Creates a structure of forms according to the HTML/WAP markup: text
     * and password fields, buttons, hidden fields, check boxes, radio
     * buttons, drop-down lists, lists, forms and command labels
     */
    public ListItem createItem(String uri, String tag, Attributes attrs, Page savedDocState) {

        // An input with no attributes produces nothing and falls through to the final null.
        if ("input".equals(tag)) { //$NON-NLS-1$
            if (attrs != null) {
                String type = attrs.get("type"); //$NON-NLS-1$
                // valueAttr holds the value attribute, used as a label or initial text.
                String valueAttr = attrs.get("value"); //$NON-NLS-1$
                String name = attrs.get("name"); //$NON-NLS-1$

                // A plain text field with an empty start value; unlike type="text", it adds no
                // form parameter or page variable.
                if (type == null) { // default, text
                    SearchScreen item = new SearchScreen(""); //$NON-NLS-1$
                    String size = attrs.get("size"); //$NON-NLS-1$
                    // Width is columns × the font width of 'Z', e.g. size="20" gives 20 ×
                    // charWidth('Z'); a non-numeric or missing size gives 10 columns.
                    if (size != null) {
                        int columns;
                        try {
                            columns = Integer.parseInt(size);
                        } catch (NumberFormatException pe) {
                            columns = 10;
                        }
                        item.setWidth(columns
                                * item.getFont().charWidth(
                                        'Z'));
                    } else {
                        item.setWidth(10 * item.getFont().charWidth(
                                'Z'));
                    }
                    if (name != null && name.length() > 0) {
                        item.setName(name);
                    }
                    return item;
                } else if ("submit".equals(type)) { //$NON-NLS-1$
                    ButtonNode goButton = new ButtonNode("bq提交"); //$NON-NLS-1$
                    if (valueAttr != null) {
                        goButton.setLabel(valueAttr);
                    }
                    goButton.setForeground(new ColorStyle(255));
                    if (name != null && name.length() > 0) {
                        goButton.setName(name);
                    }
                    // Only in html documents is the button tied to the innermost open form;
                    // savedDocState must be non-null here.
                    if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                        if (!formStack.isEmpty()) {
                            goButton.setTarget((LinkTarget) formStack
                                    .peek());
                        }
                    }

                    return goButton;
                } else if ("hidden".equals(type)) { //$NON-NLS-1$
                    // Hidden inputs create no item; in html documents they only add their name and
                    // value to the innermost form.
                    if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                        if (!formStack.isEmpty()) {
                            ((LinkTarget) formStack.peek()).addParam(name,
                                    valueAttr);
                        }
                    }
                } else if ("checkbox".equals(type)) { //$NON-NLS-1$
                    if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                        // The parameter value is a placeholder built from the name, e.g. name
                        // "agree" gives "$(agree)".
                        if (!formStack.isEmpty()) {
                            ((LinkTarget) formStack.peek()).addParam(
                                    name, "$(" + name + ')'); //$NON-NLS-1$
                        }
                    }
                    String label = (valueAttr == null) ? "" : valueAttr; //$NON-NLS-1$
                    String checked = attrs.get("checked"); //$NON-NLS-1$
                    TextRunNode cb = new TextRunNode(label);
                    cb.setValue(valueAttr);
                    cb.setForeground(new ColorStyle(255));
                    if (name != null && name.length() > 0) {
                        cb.setName(name);
                    }
                    // The presence of a checked attribute is enough, whatever its value; radio
                    // buttons below need the value "checked".
                    if ((checked != null)) {
                        cb.setChecked(true);
                    }
                    return cb;
                } else if ("text".equals(type)) { //$NON-NLS-1$
                    if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                        if (!formStack.isEmpty()) {
                            ((LinkTarget) formStack.peek()).addParam(
                                    name, "$(" + name + ')'); //$NON-NLS-1$

                        }
                    }
                    String value = (valueAttr == null) ? "" : valueAttr; //$NON-NLS-1$
                    SearchScreen item = new SearchScreen(value);

                    // attach size attributes
                    String size = attrs.get("size"); //$NON-NLS-1$
                    if (size != null) {
                        int columns;
                        try {
                            columns = Integer.parseInt(size);
                        } catch (NumberFormatException pe) {
                            columns = 10;
                        }
                        item.setWidth(columns
                                * item.getFont().charWidth(
                                        'Z'));
                    } else {
                        item
                                .setWidth(10
                                        * item
                                                .getFont()
                                                .charWidth(
                                                        'Z'));
                    }
                    if (name != null && name.length() > 0) {
                        item.setName(name);
                        // Also records the same placeholder as a page variable under the field's
                        // name.
                        savedDocState.setVariable(name, "$(" + name + ')'); //$NON-NLS-1$
                    }

                    return item;
                } else if ("radio".equals(type)) { //$NON-NLS-1$
                    String groupName = attrs.get("name"); //$NON-NLS-1$
                    String value = attrs.get("value"); //$NON-NLS-1$
                    String checked = attrs.get("checked"); //$NON-NLS-1$
                    // The id attribute, if present, becomes the radio button's name instead of the
                    // group name.
                    String title = attrs.get("id"); //$NON-NLS-1$
                    if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                        if (!formStack.isEmpty()) {
                            ((LinkTarget) formStack.peek()).addParam(
                                    name, "$(" + name + ')'); //$NON-NLS-1$
                        }
                    }
                    // create a new radio group
                    if (radioGroup == null || savedDocState.findRadioGroup(groupName) == null) {
                        // A new group is made when none exists yet or the page has no group with
                        // this name. The lookup below registers that group, or switches to the
                        // page's existing one. For example, the first radio named "r" registers a
                        // new group and a second radio "r" reuses it.
                        radioGroup = new RadioGroup();
                        radioGroup.name = groupName;
                    }
                    RadioGroup grp = savedDocState
                            .findRadioGroup(groupName);
                    if (grp == null) {
                        savedDocState.addRadioGroup(radioGroup);
                    } else {
                        radioGroup = grp;
                    }

                    // create a new radio button
                    TextRunNode radio = new TextRunNode();
                    radio.setValue(value);
                    // set title
                    if (title != null) {
                        radio.setName(title);
                    } else {
                        radio.setName(groupName);
                    }
                    // Pushed instead of returned: handleText sets its label while the last tag is
                    // input, and handleEnd for input pops and returns it.
                    itemStack.push(radio);
                    // set grouping
                    radio.setGroup(radioGroup);
                    // check selected state
                    if (checked != null
                            && "checked".equals(checked.toLowerCase())) { //$NON-NLS-1$
                        // Selection needs checked="checked", compared case-insensitively.
                        radioGroup.select(radio);
                    }
                } else if ("password".equals(type)) { //$NON-NLS-1$
                    SearchScreen item = new SearchScreen(""); //$NON-NLS-1$

                    // attach size attributes
                    String size = attrs.get("size"); //$NON-NLS-1$
                    if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                        if (!formStack.isEmpty()) {
                            ((LinkTarget) formStack.peek()).addParam(
                                    name, "$(" + name + ')'); //$NON-NLS-1$
                        }
                    }
                    if (size != null) {

                        int columns;
                        try {
                            columns = Integer.parseInt(size);
                        } catch (NumberFormatException pe) {
                            columns = 10;
                        }
                        item.setWidth(columns
                                * item.getFont().charWidth(
                                        'Z'));
                    } else {
                        item.setWidth(10 * item.getFont().charWidth(
                                'Z'));
                    }
                    if (name != null && name.length() > 0) {
                        item.setName(name);
                    }
                    item.setInputMode(1);
                    return item;
                } else if ("button".equals(type)) { //$NON-NLS-1$
                    // A missing or empty value gets the default button label.
                    String value = attrs.get("value"); //$NON-NLS-1$
                    if (value == null || value.length() == 0) {
                        value = "bq按钮"; //$NON-NLS-1$
                    }
                    ButtonNode button = new ButtonNode(value);
                    if (name != null && name.length() > 0) {
                        button.setName(name);
                    }
                    return button;
                }
            }
        } else if ("select".equals(tag)) { //$NON-NLS-1$
            if (attrs != null) {
                String name = attrs.get("name"); //$NON-NLS-1$
                optionIndex = 0;
                // Registers the select's parameter placeholder on the innermost html form and, if
                // the select is named, as a page variable.
                if ("html".equals(savedDocState.getDocType())) { //$NON-NLS-1$
                    if (!formStack.isEmpty()) {
                        ((LinkTarget) formStack.peek()).addParam(
                                name, "$(" + name + ')'); //$NON-NLS-1$
                    }
                }
                ChoiceNode parent = new ChoiceNode();
                if (name != null && name.length() > 0) {
                    parent.setName(name);
                    savedDocState.setVariable(name, "$(" + name + ')'); //$NON-NLS-1$
                }
                // Stays on itemStack so later option tags add to it; the closing select pops and
                // completes it.
                itemStack.push(parent);
            }
        } else if ("ul".equals(tag) || "ol".equals(tag)) { //$NON-NLS-1$ //$NON-NLS-2$
            // Pushed even when there are no attributes; handleText adds an entry for each li text
            // and the closing tag pops it.
            ListNode parent = new ListNode();
            if (attrs != null) {
                String name = attrs.get("name"); //$NON-NLS-1$
                if (name != null && name.length() > 0) {
                    parent.setName(name);
                }
            }
            itemStack.push(parent);
        } else if ("form".equals(tag)) { //$NON-NLS-1$
            if (attrs != null) {
                String method = attrs.get("method"); //$NON-NLS-1$
                String url = attrs.get("action"); //$NON-NLS-1$
                // Method defaults to "get"; action, name and enctype are passed on even when null.
                if (method == null || method.length() == 0) {
                    method = "get"; //$NON-NLS-1$
                }
                String enctype = attrs.get("enctype"); //$NON-NLS-1$
                String name = attrs.get("name"); //$NON-NLS-1$

                LinkTarget form = new LinkTarget();
                form.setName(name);
                form.setMethod(method);
                form.setEnctype(enctype);
                form.setUrl(url);
                form.setPage(savedDocState);
                formStack.push(form);
            }
        } else if ("go".equals(tag)) { //$NON-NLS-1$
            // When the previous tag was onevent and href is non-blank and differs from the page's
            // URL, the go only sets the next URL and pushes no target.
            savedDocState.closePendingTag();
            if (savedDocState.getLastTag() != null
                    && "onevent".equals(savedDocState.getLastTag())) { //$NON-NLS-1$
                // an onevent go with a new href only redirects
                String ref = attrs.get("href"); //$NON-NLS-1$
                if (ref != null && ref.trim().length() != 0
                        && !ref.equals(savedDocState.getUrl())) {
                    savedDocState.setNextUrl(ref);
                    savedDocState.setLastTag("go"); //$NON-NLS-1$
                    return null;
                }
            }
            if (attrs != null) {
                String url = attrs.get("href"); //$NON-NLS-1$
                String acceptCharset = attrs
                        .get("accept-charset"); //$NON-NLS-1$
                String method = attrs.get("method"); //$NON-NLS-1$

                if (method == null || method.length() == 0) {
                    method = "get"; //$NON-NLS-1$
                }
                LinkTarget form = new LinkTarget();
                form.setUrl(url);
                form.setMethod(method);
                form.setCharset(acceptCharset);
                form.setPage(savedDocState);
                // Pushed so that postfield tags inside this go can add parameters; the last tag
                // set below is what postfield checks.
                formStack.push(form);
            }

            savedDocState.setLastTag("go"); //$NON-NLS-1$

        } else if ("postfield".equals(tag)) { //$NON-NLS-1$
            savedDocState.closePendingTag();
            String lastTagName = savedDocState.getLastTag();
            // Parameters are added only when the page's last tag reads go at this point;
            // afterwards the last tag is set to postfield.
            if (lastTagName != null && "go".equals(lastTagName)) { //$NON-NLS-1$
                if (!formStack.isEmpty()) {
                    LinkTarget form = (LinkTarget) formStack
                            .peek();
                    if (attrs != null) {
                        form.addParam(attrs.get("name"), //$NON-NLS-1$
                                attrs.get("value")); //$NON-NLS-1$
                    }
                }
            }
            savedDocState.setLastTag("postfield"); //$NON-NLS-1$
        } else if ("option".equals(tag)) { //$NON-NLS-1$
            // With attributes present the value comes from get and may be null; it stays "" only
            // when there are no attributes.
            String value = ""; //$NON-NLS-1$
            if (attrs != null) {
                value = attrs.get("value"); //$NON-NLS-1$
            }
            if (itemStack != null && !itemStack.isEmpty()) {
                ListItem top = (ListItem) itemStack.peek();
                if (top instanceof ChoiceNode) {
                    ChoiceNode choice = (ChoiceNode) top;
                    // Options start with an empty label, which handleText fills at optionIndex.
                    ItemNode elem = new ItemNode("");//$NON-NLS-1$
                    elem.setValue(value);
                    choice.add(elem);
                }
            }

        } else if ("commandlabel".equals(tag)) { //$NON-NLS-1$
            if (attrs != null) {
                String value = attrs.get("value"); //$NON-NLS-1$
                String label = attrs.get("label"); //$NON-NLS-1$
                String command = attrs.get("command"); //$NON-NLS-1$
                SoftCommand commandItem = null;
                // A command item needs both label and command; a value that trims to non-blank
                // becomes its tip.
                if (label != null && command != null) {
                    commandItem = new SoftCommand(label);
                    commandItem.setCommand(command);
                    if (value != null) {
                        String tip = value.trim();
                        if (tip.length() > 0) {
                            commandItem.setTip(tip);
                        }
                    }
                    return commandItem;
                }
            }
        }

        // Hidden and radio inputs, unknown input types and all other tags end here.
        return null;
    }

    /**
     * Sets the text of the current option, list entry or input label
     */
    public ListItem handleText(char[] chars, int start, int length,
            Page doc) {
        String lastTagName = doc.getLastTag();
        String body = new String(chars, start, length);

        if (lastTagName != null) {
            if ("option".equals(lastTagName) || "li".equals(lastTagName)) { //$NON-NLS-1$ //$NON-NLS-2$
                if (itemStack != null && !itemStack.isEmpty()) {
                    ListItem top = (ListItem) itemStack.peek();
                    if (top instanceof ChoiceNode) {
                        ChoiceNode choice = (ChoiceNode) top;

                        // Text is paired with options by position: after two option tags, the
                        // first text labels item 0 and the second item 1. This depends on each
                        // option receiving one text call, in order.
                        ItemNode elem = choice
                                .getItems()[optionIndex];
                        elem.setLabel(body);
                        choice.setItem(elem, optionIndex);
                        optionIndex++;
                    } else if (top instanceof ListNode) {
                        ListNode list = (ListNode) top;
                        // Each li text becomes a new entry of the open list.
                        list.addEntry(body);
                    }
                }
            } else if ("input".equals(lastTagName)) {//$NON-NLS-1$
                if (itemStack != null && !itemStack.isEmpty()) {
                    ListItem top = (ListItem) itemStack.peek();
                    // Only a radio button pushed by createItem is a TextRunNode on itemStack, so
                    // this sets its label.
                    if (top instanceof TextRunNode) {
                        TextRunNode txtItem = (TextRunNode) top;
                        txtItem.setText(body);
                    }

                }
            }
        }

        return null;
    }

    public ListItem handleEnd(String uri, String tag, Page savedDocState) {
        ListItem li = null;
        if ("select".equals(tag) || "ol".equals(tag) //$NON-NLS-1$ //$NON-NLS-2$
                || "ul".equals(tag)) { //$NON-NLS-1$
            if(!itemStack.isEmpty()){
                // Pops only when something is on the stack; the popped item is returned so the
                // caller receives the finished select or list.
                li = (ListItem) itemStack.pop();
            }
           
            if (li instanceof ChoiceNode) {
                ChoiceNode choice = (ChoiceNode) li;
                // The choice is completed before it is returned.
                choice.complete();

            }
        } else if ("go".equals(tag)) {

            if (!formStack.isEmpty()) {
                LinkTarget form = (LinkTarget) formStack
                        .pop();
                // With a Session present, a new LinkNode is pushed to receive the target;
                // otherwise the target goes to whatever LinkNode is already on top. If
                // LinkStack.items is empty, it is dropped.
                if (Session.instance != null) {
                    LinkNode link = new LinkNode("bq连接进入"); //$NON-NLS-1$
                    LinkStack.items.push(link);
                }
                Object item = null;
                if (!LinkStack.items.isEmpty()) {
                    item = LinkStack.items.peek();
                }
                if (item != null) {
                    LinkNode pgItem = (LinkNode) item;
                    pgItem.setTarget(form);
                }
            }
        } else if ("form".equals(tag)) { //$NON-NLS-1$
            if (!formStack.isEmpty()) {
                // Closing a form pops its target, so later inputs attach to the enclosing form, if
                // there is one.
                formStack.pop();
            }

        } else if ("input".equals(tag)) {

            // Pops and returns the top item only when it is a radio button; other inputs push none.
            if (itemStack != null && !itemStack.isEmpty() && itemStack.peek() instanceof TextRunNode) {
                ListItem top = (ListItem) itemStack.pop();
                if (top instanceof TextRunNode) {
                    li = top;
                }
            }
        }
        return li;
    }

    public void reset(Page savedDocState) {
        if (itemStack != null) {
            // Only the stacks are cleared; radioGroup and optionIndex keep their values.
            itemStack.removeAllElements();
        }
        if (formStack != null) {
            formStack.removeAllElements();
        }
    }

}
