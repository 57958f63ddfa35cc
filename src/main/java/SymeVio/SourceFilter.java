package SymeVio;

/**
 * A row or column access filter: the value that replaces an operand for the current row.
 */
public interface SourceFilter extends Expression {
}
