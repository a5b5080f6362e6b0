package unnamed;

/** The WML do element being parsed, or null: its go becomes a link of its own. */
public class Session {

    public static Attributes instance;
}
