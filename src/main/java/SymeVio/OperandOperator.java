package SymeVio;

/**
 * An operator that can be an operand of another operator.
 */
public abstract class OperandOperator extends QueryOperator {
    /**
     * Operands are kept in order; subclasses read them back by position.
     */
    protected OperandOperator(String name, OperandOperator... operands) {
        super(name, operands);
    }
}
