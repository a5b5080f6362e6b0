package unnamed;

import java.util.Stack;

/** The links (a, anchor, do) that are open while a page is parsed; a go gives its target to the top one. */
public class LinkStack {

    public static final Stack items = new Stack();
}
