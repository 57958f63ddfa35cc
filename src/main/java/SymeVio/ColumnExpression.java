package SymeVio;

/**
 * A column reference, optionally qualified by a table name or alias.
 */
public class ColumnExpression extends Criteria {
    private String tableName;
    private String columnName;

    /**
     * tableName holds the table name or alias as written; nothing resolves it here.
     */
    public ColumnExpression(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
