/*
 * Checks OrderedRowBuffer's hash-index lookup. Rows are offered to the buffer; seek then takes a
 * probe row, and next returns each stored row whose key matches, followed by null. The index map
 * pairs a stored-row column with the expressions evaluated on the probe row to get its key.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class OrderedRowBufferTest {
    /**
     * Builds a row whose cells hold the given values in order.
     */
    private static ArrayRow row(Object... values) {
        ArrayRow row = new ArrayRow(0);
        for (Object value : values) {
            row.addCell(new ObjectCell(value));
        }
        return row;
    }

    @Test
    void hashIndexMatchesKeysOfDifferentTypes() throws Exception {
        // Stored rows key on an INTEGER column; the probe row's key column is VARCHAR.
        TreeMap<ColumnRef, ExpressionList> index = new TreeMap<>();
        ExpressionList probe = new ExpressionList();
        probe.add(new ColumnRef(1));
        // Stored column 0 is matched against probe column 1. The first ColumnInfo array describes
        // the stored rows and the second the probe rows.
        index.put(new ColumnRef(0), probe);
        OrderedRowBuffer buffer = new OrderedRowBuffer(index,
                new ColumnInfo[] { new ColumnDescriptor("k", Types.INTEGER, "b") },
                new ColumnInfo[] { new ColumnDescriptor("x", Types.VARCHAR, "a"), new ColumnDescriptor("k", Types.VARCHAR, "a") });
        buffer.setRowLimit(10);
        ArrayRow five = row(5);
        buffer.offerRow(five);
        buffer.offerRow(row(7));

        // The text "5" must find the stored integer 5, so keys are compared after type conversion;
        // "8" matches nothing.
        buffer.seek(row("p", "5"));
        assertSame(five, buffer.next());
        assertNull(buffer.next());
        buffer.seek(row("p", "8"));
        assertNull(buffer.next());

        buffer = new OrderedRowBuffer(index, new ColumnInfo[] { new ColumnDescriptor("k", Types.BOOLEAN, "b") },
                new ColumnInfo[] { new ColumnDescriptor("x", Types.VARCHAR, "a"), new ColumnDescriptor("k", Types.VARCHAR, "a") });
        buffer.setRowLimit(10);
        ArrayRow yes = row(true);
        buffer.offerRow(yes);
        buffer.seek(row("p", "true"));
        assertSame(yes, buffer.next());
    }

    @Test
    void hashIndexKeepsKeysWithTheSameHashApart() throws Exception {
        TreeMap<ColumnRef, ExpressionList> index = new TreeMap<>();
        ExpressionList probe = new ExpressionList();
        probe.add(new ColumnRef(0));
        index.put(new ColumnRef(0), probe);
        ColumnInfo[] text = { new ColumnDescriptor("k", Types.VARCHAR, "a") };
        OrderedRowBuffer buffer = new OrderedRowBuffer(index, text, text);
        buffer.setRowLimit(10);
        ArrayRow aa = row("Aa");
        buffer.offerRow(aa);
        // "Aa" and "BB" share the String hash code 2112 (65*31+97 and 66*31+66), so seek must
        // compare the keys themselves and not only their hashes.
        buffer.offerRow(row("BB"));
        buffer.seek(row("Aa"));
        assertSame(aa, buffer.next());
        assertNull(buffer.next());
    }
}
