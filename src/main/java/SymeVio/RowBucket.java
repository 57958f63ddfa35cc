package SymeVio;

/**
 * A hash bucket: the key values as cells, plus the stored rows that carry that key.
 */
public interface RowBucket extends Row {
    /**
     * Call before the first nextMatch to start again from the first stored row.
     */
    void rewind();

    /**
     * The next stored row after rewind, or null when none is left.
     */
    Row nextMatch();

    void addMatch(Row row);
}
