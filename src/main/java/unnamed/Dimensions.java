package unnamed;

/** Turns a size meant for a 240 px wide screen into pixels of this screen (at least 1). */
public class Dimensions {

    public static int get(int units) {
        return Math.max(1, units * MainCanvas.getInstance().getWidth() / 240);
    }
}
