package unnamed;

/** Space around an item or inside a container: top, left (x), bottom, right. */
public class Padding {

    public int top;
    public int x;
    public int bottom;
    public int right;
    /** The vertical padding that containers use (top and bottom alike). */
    public int y;

    public Padding(int all) {
        set(all, all, all, all);
    }

    public void set(int top, int left, int bottom, int right) {
        this.top = top;
        this.y = top;
        this.x = left;
        this.bottom = bottom;
        this.right = right;
    }
}
