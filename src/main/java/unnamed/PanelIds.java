package unnamed;

/** Ids of the panel types. */
public class PanelIds {

    public static final int CLOCK = 1;
}
