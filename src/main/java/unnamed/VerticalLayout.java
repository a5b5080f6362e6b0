package unnamed;

/** One item per row (the Layout base behaviour). */
public class VerticalLayout extends Layout {
}
