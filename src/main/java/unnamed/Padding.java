package unnamed;

/**
 * Space around an item or inside a container: top (y), left (x), bottom, right. Containers use y
 * above and below their items.
 */
public class Padding {

    public int y;
    public int x;
    public int bottom;
    public int right;

    public Padding(int all) {
        set(all, all, all, all);
    }

    public void set(int top, int left, int bottom, int right) {
        this.y = top;
        this.x = left;
        this.bottom = bottom;
        this.right = right;
    }
}
