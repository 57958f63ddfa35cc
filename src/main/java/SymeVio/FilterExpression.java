package SymeVio;

/**
 * An access filter used as an expression.
 */
public class FilterExpression implements Expression {
    private final SourceFilter filter;

    public FilterExpression(SourceFilter filter) {
        this.filter = filter;
    }

    @Override
    public SqlValue evaluate(Row row) throws Exception {
        return filter.evaluate(row);
    }
}
