package SymeVio;

/**
 * A column of a stored row, by its index within its own table.
 */
public class ColumnRef implements Expression, Comparable<ColumnRef> {
    private final int index;

    public ColumnRef(int index) {
        this.index = index;
    }

    @Override
    public SqlValue evaluate(Row row) {
        return row.getValue(index);
    }

    @Override
    public int compareTo(ColumnRef other) {
        // Orders references by column index, so sorted references follow the table's column order.
        return Integer.compare(index, other.index);
    }
}
