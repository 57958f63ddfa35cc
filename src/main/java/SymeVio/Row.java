package SymeVio;

/**
 * A row of cells; equal contents give equal hash codes, whatever the row number.
 */
public interface Row extends Iterable<SqlValue> {
    /**
     * The row number takes no part in the hash code; equal cells suffice.
     */
    int getRowNumber();

    void addCell(SqlValue value);

    SqlValue getValue(int index);

    SqlValue set(int index, SqlValue value);

    SqlValue remove(int index);

    int size();

    void clear();

    Row copy();
}
