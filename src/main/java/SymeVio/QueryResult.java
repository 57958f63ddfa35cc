package SymeVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query with their column names, labels and java.sql.Types codes.
 */
public class QueryResult {
    public String[] columnNames;
    public String[] columnLabels;
    public int[] columnTypes;
    /**
     * Rows start empty and are added by whoever fills the result.
     */
    public List<Object[]> rows = new ArrayList<>();

    public QueryResult(String[] columnNames, String[] columnLabels, int[] columnTypes) {
        // The arrays are kept as given, not copied.
        this.columnNames = columnNames;
        this.columnLabels = columnLabels;
        this.columnTypes = columnTypes;
    }
}
