package SymeVio;

/**
 * The comparison operators of a condition.
 */
public enum ComparisonOperator {
    /**
     * BIGGER and SMALLER are greater than and less than. LIKE matches a pattern.
     */
    EQUAL,
    NOT_EQUAL,
    BIGGER,
    SMALLER,
    BIGGER_EQUAL,
    SMALLER_EQUAL,
    LIKE
}
