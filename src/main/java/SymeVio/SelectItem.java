/*
 * One entry of a SELECT list: an expression and its alias, which is null when none was given.
 */
package SymeVio;

/**
 * An expression of the select list with its optional alias.
 */
public class SelectItem {
    private Criteria expression;
    private String alias;

    public SelectItem(Criteria expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public Criteria getExpression() {
        return expression;
    }

    public String getAlias() {
        return alias;
    }

    public String getColumnName() {
        // Only a plain column reference has a column name; a computed expression, such as a
        // function call, gives null.
        return expression instanceof ColumnExpression ? ((ColumnExpression) expression).getColumnName() : null;
    }
}
