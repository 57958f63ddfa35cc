package SymeVio;

import java.util.List;

/**
 * A result cursor read block by block: advance, then take the block's rows.
 */
public interface RowCursor {
    /**
     * Fetches the next block; true restarts from the first row. Returns false when no rows came.
     */
    boolean advanceRows(boolean forward) throws Exception;

    /**
     * The rows of the block fetched by the last advanceRows call.
     */
    List<Row> getRows();

    int getRowCount();

    ColumnDescriptor[] getColumns();

    int getColumnCount();
}
