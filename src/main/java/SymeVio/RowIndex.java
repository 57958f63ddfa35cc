package SymeVio;

/**
 * An index over buffered rows: insert rows, seek the ones matching a probe row, read them.
 */
public interface RowIndex {
    void insert(Row row) throws Exception;

    /**
     * Sets the probe row that later next calls match against.
     */
    void seek(Row row) throws Exception;

    /**
     * The next row matching the last seek, or null.
     */
    Row next();

    void clearRows();

    int rowCount();
}
