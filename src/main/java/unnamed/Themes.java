/*
 * Parallel tables of colour schemes: names, descriptions and palettes share one index per scheme,
 * four in all, and each palette row holds ten colours.
 */
package unnamed;

/** The colour schemes (see Palette for the meaning of each entry) and the scheme in use. */
public class Themes {

    public static final String[] names = {
        "\u041a\u043b\u0430\u0441\u0441\u0438\u043a\u0430", "\u041c\u043e\u0440\u0435", "\u041b\u0435\u0441", "Night mode "
    };

    public static final String[] descriptions = {
        "\u0421\u0432\u0435\u0442\u043b\u0430\u044f \u0441\u0445\u0435\u043c\u0430",
        "\u0421\u0438\u043d\u0438\u0435 \u0442\u043e\u043d\u0430",
        "\u0417\u0435\u043b\u0451\u043d\u044b\u0435 \u0442\u043e\u043d\u0430",
        "\u0422\u0451\u043c\u043d\u0430\u044f \u0441\u0445\u0435\u043c\u0430 \u0434\u043b\u044f \u043d\u043e\u0447\u0438"
    };

    public static final int[][] palettes = {
        {0x3A6EA5, 0x000000, 0x0033CC, 0xCCE0FF, 0xFFFFFF, 0x000000, 0xFFFFFF, 0x8899AA, 0xE8E8E8, 0x000000},
        {0x005A9C, 0x0A2540, 0x0050B0, 0xB8DCF5, 0xFFFFFF, 0x002040, 0xEAF4FC, 0x5A88B0, 0xCFE4F5, 0x0A2540},
        {0x2E7D32, 0x1B3A1B, 0x1B5E20, 0xC8E6C9, 0xFFFFFF, 0x102010, 0xF1F8E9, 0x6A9A6A, 0xDCEDC8, 0x1B3A1B},
        {0x1E2A38, 0xB0BEC5, 0x80B0E0, 0x37474F, 0xCFD8DC, 0xFFFFFF, 0x101820, 0x455A64, 0x1E2A38, 0xB0BEC5}
    };

    /**
     * Assigning another row of palettes switches the scheme; writing into current changes that row
     * itself, since it is the same array and not a copy.
     */
    public static int[] current = palettes[0];
}
