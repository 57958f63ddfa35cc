package SymeVio;

/**
 * A node of a parsed SQL expression: a condition, a column, a value or a function call.
 */
public abstract class Criteria {
}
