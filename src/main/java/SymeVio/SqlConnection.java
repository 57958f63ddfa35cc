/*
 * Wraps a JDBC connection to run commands and to turn a parsed SELECT back into SQL text. A
 * command runs prepare, then its executeUpdate calls, then complete, so all of its updates commit
 * together. normalize walks the Statement in clause order (select list, tables and joins, WHERE,
 * GROUP BY, ORDER BY) and passes each expression to append. append recurses through the criteria
 * tree and writes bound parameters as '?' placeholders.
 */
package SymeVio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Runs the SQL of commands on a JDBC connection, each command's work in one transaction.
 */
class SqlConnection {
    private final Connection connection;

    SqlConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Starts the transaction that complete() commits.
     */
    void prepare() throws SQLException {
        // With auto-commit off, every later update stays in one open transaction until complete
        // commits it.
        connection.setAutoCommit(false);
    }

    void complete() throws SQLException {
        connection.commit();
    }

    int executeUpdate(String sql, List<Object> params) throws SQLException {
        // Try-with-resources closes the statement even when the update throws.
        try (PreparedStatement statement = prepareStatement(sql, params)) {
            return statement.executeUpdate();
        }
    }

    /**
     * The caller owns the returned statement and must close it. Parameters bind from index 1 in
     * list order, and a null list binds nothing.
     */
    PreparedStatement prepareStatement(String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    /**
     * Writes a parsed SELECT back as SQL text, with names in this database's identifier quotes.
     */
    String normalize(Statement statement) throws SQLException {
        // JDBC reports a space when the database does not quote identifiers. Trimming turns it
        // into an empty string, so quote leaves names bare.
        String quote = connection.getMetaData().getIdentifierQuoteString().trim();
        StringBuilder sql = new StringBuilder(statement.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        List<SelectItem> items = statement.getSelectItems();
        for (int i = 0; i < items.size(); i++) {
            sql.append(i > 0 ? ", " : "");
            append(sql, items.get(i).getExpression(), statement, quote);
            if (items.get(i).getAlias() != null) {
                sql.append(" AS ").append(quote(items.get(i).getAlias(), quote));
            }
        }
        // An empty select list becomes "*", as in "SELECT * FROM t".
        sql.append(items.isEmpty() ? "* FROM " : " FROM ");
        for (TableRef table : statement.getTables()) {
            // A joined table is preceded by its join type and JOIN; any other table after the
            // first gets a comma. Tables a, b and a joined c give "a, b <type> JOIN c ON ...". The
            // first-table test compares references.
            if (table.getJoinType() != JoinType.NONE) {
                sql.append(' ').append(table.getJoinType()).append(" JOIN ");
            } else if (table != statement.getTables().get(0)) {
                sql.append(", ");
            }
            if (table.getSchema() != null) {
                sql.append(quote(table.getSchema(), quote)).append('.');
            }
            sql.append(quote(table.getName(), quote));
            if (table.getAlias() != null) {
                sql.append(' ').append(quote(table.getAlias(), quote));
            }
            if (table.getJoinCondition() != null) {
                sql.append(" ON ");
                append(sql, table.getJoinCondition(), statement, quote);
            }
        }
        if (statement.getWhere() != null) {
            sql.append(" WHERE ");
            append(sql, statement.getWhere(), statement, quote);
        }
        // The first item writes " GROUP BY " and each later item a comma, so two items give "
        // GROUP BY x, y".
        for (int i = 0; i < statement.getGroupBy().size(); i++) {
            sql.append(i > 0 ? ", " : " GROUP BY ");
            append(sql, statement.getGroupBy().get(i), statement, quote);
        }
        for (int i = 0; i < statement.getOrderItems().size(); i++) {
            OrderItem item = statement.getOrderItems().get(i);
            sql.append(i > 0 ? ", " : " ORDER BY ");
            append(sql, item.getExpression(), statement, quote);
            // A direction is always written: ASC unless the item is Desc.
            sql.append(item.getDirection() == SortDirection.Desc ? " DESC" : " ASC");
        }
        return sql.toString();
    }

    private static void append(StringBuilder sql, Criteria node, Statement statement, String quote) {
        if (node instanceof ColumnExpression) {
            ColumnExpression column = (ColumnExpression) node;
            if (column.getTableName() != null) {
                sql.append(quote(column.getTableName(), quote)).append('.');
            }
            sql.append(quote(column.getColumnName(), quote));
        } else if (node instanceof ValueExpression) {
            ValueHolder value = ((ValueExpression) node).getValue();
            // Parameters are matched by identity, so a literal equal to a parameter's value is
            // still written inline.
            if (statement.getParameters().stream().anyMatch(p -> p == value)) {
                sql.append('?');
            } else if (value.getKind() == ValueKind.STRING) {
                // Single quotes inside the text are doubled, so O'Brien becomes 'O''Brien'.
                sql.append('\'').append(value.asString("").replace("'", "''")).append('\'');
            } else {
                sql.append(value.asString("NULL"));
            }
        } else if (node instanceof FunctionExpression) {
            FunctionExpression function = (FunctionExpression) node;
            sql.append(function.getName()).append('(');
            // A COUNT with no arguments is written as COUNT(*).
            if (function.getArguments().isEmpty() && function.getName().equalsIgnoreCase("COUNT")) {
                sql.append('*');
            }
            for (int i = 0; i < function.getArguments().size(); i++) {
                sql.append(i > 0 ? ", " : "");
                append(sql, function.getArguments().get(i), statement, quote);
            }
            sql.append(')');
        } else if (node instanceof ComparisonCriteria) {
            ComparisonCriteria comparison = (ComparisonCriteria) node;
            append(sql, comparison.getLeft(), statement, quote);
            sql.append(' ').append(symbol(comparison.getOperator())).append(' ');
            append(sql, comparison.getRight(), statement, quote);
        } else if (node instanceof CompositeCriteria) {
            CompositeCriteria composite = (CompositeCriteria) node;
            // Every AND and OR is parenthesized, so the tree's grouping survives: a AND (b OR c)
            // stays grouped as it was parsed.
            sql.append('(');
            append(sql, composite.getLeft(), statement, quote);
            sql.append(composite.getOperator() == LogicOperator.And ? " AND " : " OR ");
            append(sql, composite.getRight(), statement, quote);
            sql.append(')');
        }
    }

    private static String symbol(ComparisonOperator operator) {
        switch (operator) {
            case EQUAL: return "=";
            case NOT_EQUAL: return "<>";
            case BIGGER: return ">";
            case SMALLER: return "<";
            case BIGGER_EQUAL: return ">=";
            case SMALLER_EQUAL: return "<=";
            // Any operator not listed above is written as LIKE.
            default: return "LIKE";
        }
    }

    /**
     * An empty quote string means the database does not quote names.
     */
    private static String quote(String name, String quote) {
        // Quote characters inside a name are doubled: with '"' as the quote, my"col becomes
        // "my""col".
        return quote.isEmpty() ? name : quote + name.replace(quote, quote + quote) + quote;
    }
}
