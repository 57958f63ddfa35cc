package SymeVio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A command template: a subclass runs the definition in execute(), with these helpers to run its
 * SQL and to read the rows in the shape of the output.
 */
abstract class Command {
    protected int commandType;
    protected CommandDefinition definition;
    protected List<Object> parameters = new ArrayList<>();
    protected List<Object> updateParameters = new ArrayList<>();
    protected ProviderSettings properties;

    protected abstract CommandResult execute() throws Exception;

    protected ResultSet executeQuery(SqlConnection connection, String sql, List<Object> params) throws SQLException {
        return connection.prepareStatement(sql, params).executeQuery();
    }

    /**
     * Runs any statement; returns its result set, or null when it gave an update count.
     */
    protected ResultSet executePassThrough(SqlConnection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql, params);
        // execute() is true only when the first result is a result set. An update count gives
        // null.
        return statement.execute() ? statement.getResultSet() : null;
    }

    /**
     * Reads every row as the values of the schema's columns, closes the result set and its
     * statement, and completes the connection's work.
     */
    protected CommandResult buildResult(SqlConnection connection, List<ColumnInfo> schema, ResultSet rs) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        if (rs != null) {
            // The statement is closed along with the result set, and both close even if reading a
            // row throws.
            try (java.sql.Statement statement = rs.getStatement(); ResultSet results = rs) {
                while (results.next()) {
                    Object[] row = new Object[schema.size()];
                    for (int i = 0; i < row.length; i++) {
                        // Values are looked up by name, so every schema name must be a column
                        // label of the result.
                        row[i] = results.getObject(schema.get(i).getName());
                    }
                    rows.add(row);
                }
            }
        }
        // Also runs for a null result set. It is skipped when reading throws.
        connection.complete();
        return new CommandResult(schema, rows);
    }
}
