package unnamed;

/** A colour (0xRRGGBB) given to an item as its foreground or background. */
public class ColorStyle {

    public final int color;

    public ColorStyle(int color) {
        this.color = color;
    }
}
