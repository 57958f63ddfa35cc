package SymeVio;

import java.util.LinkedHashMap;

/**
 * Rows by their content hash, in insertion order.
 */
public class RowsByHash extends LinkedHashMap<Integer, Row> {
    /**
     * A row with an existing hash replaces the earlier row but keeps its position.
     */
    public void putRow(int hash, Row row) {
        put(hash, row);
    }

    public Iterable<Row> allRows() {
        return values();
    }
}
