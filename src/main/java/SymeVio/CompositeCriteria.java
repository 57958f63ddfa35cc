/*
 * Represents a logical node of a parsed condition: two Criteria subtrees joined by a
 * LogicOperator. All three are set only by the constructor, and no setter changes them.
 */
package SymeVio;

/**
 * Two conditions joined by AND or OR.
 */
public class CompositeCriteria extends Criteria {
    private Criteria left;
    private LogicOperator operator;
    private Criteria right;

    public CompositeCriteria(Criteria left, LogicOperator operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria getLeft() {
        return left;
    }

    public LogicOperator getOperator() {
        return operator;
    }

    public Criteria getRight() {
        return right;
    }
}
