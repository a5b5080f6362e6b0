package unnamed;

/**
 * Colours of the current scheme: 0 title background, 1 text, 2 link, 3 focus background,
 * 4 title text, 5 focused text, 6 window background, 7 frame, 8 soft-key bar, 9 soft-key text.
 */
public class Palette {

    public static int getColor(int index) {
        return Themes.current[index];
    }
}
