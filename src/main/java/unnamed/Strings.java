package unnamed;

/** Texts and names shared by several classes. */
public class Strings {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String EDIT = "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c";
    public static final String EMPTY = "\u041f\u0443\u0441\u0442\u043e";
    /** The name of the default collection "0". */
    public static final String ROOT = "\u041c\u043e\u044f \u043a\u043e\u043b\u043b\u0435\u043a\u0446\u0438\u044f";
    public static final String TITLE = "\u0417\u0430\u043a\u043b\u0430\u0434\u043a\u0438";
    /** Prefix of error pages. */
    public static final String ERROR_PREFIX = "#err:";
}
