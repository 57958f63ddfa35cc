package SymeVio;

/**
 * A key row in a linked, sorted range of keys.
 */
public interface SortKey extends Row {
    int compareKey(SortKey other);

    SortKey getNext();

    /**
     * Links this key to the one that follows it in the range.
     */
    void setNext(SortKey next);
}
