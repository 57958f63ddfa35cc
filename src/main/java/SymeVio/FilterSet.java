package SymeVio;

/**
 * The access filters of a session, looked up per operand.
 */
public interface FilterSet {
    boolean isActive();

    /**
     * The filter that replaces the operand, or null when none applies.
     */
    SourceFilter filterFor(QueryOperator operand);
}
