package SymeVio;

/**
 * The operators that join two conditions.
 */
public enum LogicOperator {
    /**
     * ConditionOperator evaluates the right side of And only when the left holds.
     */
    And,
    Or
}
