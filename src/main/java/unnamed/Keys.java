package unnamed;

/** Address prefixes and titles that several classes share. */
public class Keys {

    /** The home screen's tab N is "#apps:N". */
    public static final String appUrlPrefix = "#apps:";
    /** Title of the clipboard editor. */
    public static final String clipboardEdit = Strings.EDIT;
}
