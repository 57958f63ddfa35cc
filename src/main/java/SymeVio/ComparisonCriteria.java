/*
 * Represents one comparison node of a parsed expression. Its two operands can be any Criteria,
 * such as a column, a value, a function or a nested condition. They are set only by the
 * constructor.
 */
package SymeVio;

/**
 * A comparison of two expressions.
 */
public class ComparisonCriteria extends Criteria {
    private Criteria left;
    private ComparisonOperator operator;
    private Criteria right;

    public ComparisonCriteria(Criteria left, ComparisonOperator operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public Criteria getRight() {
        return right;
    }
}
