package SymeVio;

import java.util.LinkedHashMap;

/**
 * Output rows by group or distinct key in first-seen order; the key may be null.
 */
public class GroupedRows extends LinkedHashMap<KeyCell, Row> {
    /**
     * Keeps the first row of each key.
     */
    public void register(KeyCell key, Row row) {
        putIfAbsent(key, row);
    }

    public Row lookup(KeyCell key) {
        return get(key);
    }
}
