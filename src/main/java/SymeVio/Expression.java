package SymeVio;

/**
 * An expression computed from a row.
 */
public interface Expression {
    SqlValue evaluate(Row row) throws Exception;
}
