package SymeVio;

/**
 * A literal or parameter in an expression.
 */
public class ValueExpression extends Criteria {
    /**
     * Keeps the holder itself, so binding a parameter later changes this expression's value too.
     */
    private ValueHolder value;

    public ValueExpression(ValueHolder value) {
        this.value = value;
    }

    public ValueHolder getValue() {
        return value;
    }
}
