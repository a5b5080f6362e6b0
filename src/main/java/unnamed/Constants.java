package unnamed;

/** Type numbers of the program's widgets. */
public class Constants {

    public static final int SEARCH_SCREEN = 1;
}
