package SymeVio;

import java.util.ArrayList;

/**
 * A row held in a list; equals and hashCode compare the cells only.
 */
public class ArrayRow extends ArrayList<SqlValue> implements Row {
    /**
     * Kept outside the list, so the inherited equals and hashCode ignore it.
     */
    private final int rowNumber;

    public ArrayRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    @Override
    public int getRowNumber() {
        return rowNumber;
    }

    @Override
    public void addCell(SqlValue value) {
        add(value);
    }

    @Override
    public SqlValue getValue(int index) {
        return get(index);
    }

    @Override
    public Row copy() {
        // The copy keeps the row number and shares the cell objects.
        ArrayRow row = new ArrayRow(rowNumber);
        row.addAll(this);
        return row;
    }
}
