package SymeVio;

/**
 * The kind of a literal or bound parameter value.
 */
public enum ValueKind {
    STRING,
    NUMBER,
    BOOLEAN,
    /**
     * The kind that set() gives a value bound as null.
     */
    NULL
}
