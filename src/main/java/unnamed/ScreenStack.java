package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Displayable;

/** The Displayables to go back to: a screen pushes what was shown before it, and pops it when it closes. */
public class ScreenStack {

    private static final Stack stack = new Stack();

    public static void push(Displayable screen) {
        stack.push(screen);
    }

    /** The last pushed Displayable, or the browser's canvas when there is none. */
    public static Displayable pop() {
        return stack.isEmpty() ? (Displayable) MainCanvas.getInstance() : (Displayable) stack.pop();
    }
}
