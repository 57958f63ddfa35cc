package SymeVio;

/**
 * How a table joins the tables before it; NONE marks the first (driving) table.
 */
public enum JoinType {
    /**
     * Only the driving table has NONE; every later table has another kind.
     */
    NONE,
    INNER,
    LEFT,
    RIGHT,
    FULL,
    CROSS
}
