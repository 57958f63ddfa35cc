package SymeVio;

import java.util.List;

/**
 * What a command gives back: the rows it read, each holding the values of the output columns.
 */
class CommandResult {
    final List<ColumnInfo> columns;
    /**
     * Each array holds one value per entry of columns, in the same order.
     */
    final List<Object[]> rows;

    CommandResult(List<ColumnInfo> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }
}
