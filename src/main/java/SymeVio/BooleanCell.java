package SymeVio;

/**
 * The result cell of a condition: TRUE or FALSE (a comparison with NULL is FALSE).
 */
public class BooleanCell extends ObjectCell {
    public static final BooleanCell TRUE = new BooleanCell(true);
    public static final BooleanCell FALSE = new BooleanCell(false);

    private BooleanCell(boolean value) {
        super(value);
    }

    public static BooleanCell of(boolean value) {
        // Always returns one of the two shared instances, so results of of() can be compared with
        // ==.
        return value ? TRUE : FALSE;
    }
}
