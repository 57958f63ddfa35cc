/*
 * Pairs one ORDER BY expression with its sort direction; both are set once in the constructor and
 * only read after that.
 */
package SymeVio;

/**
 * An ORDER BY item.
 */
public class OrderItem {
    private Criteria expression;
    private SortDirection direction;

    public OrderItem(Criteria expression, SortDirection direction) {
        this.expression = expression;
        this.direction = direction;
    }

    public Criteria getExpression() {
        return expression;
    }

    public SortDirection getDirection() {
        return direction;
    }
}
