/*
 * Buffers rows so they can be read back later, either as a plain list or through a key index. The
 * constructor picks the mode: with no source column refs, rows are appended to the list itself and
 * next walks them in insertion order; otherwise rows go into a HashIndex that groups them by the
 * values of their key columns. In index mode, seek must be called with an outer row before next,
 * because seek evaluates that row's expressions into a probe key and selects the matching group.
 * offerRow reports whether more rows fit under the row limit.
 */
package SymeVio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class OrderedRowBuffer extends ArrayList<Row> {
    /**
     * Read position used only in list mode; seek resets it to 0.
     */
    private int cursor = 0;
    /**
     * offerRow returns false once the stored count reaches this limit; it starts at 1.
     */
    private int rowLimit = 1;
    /**
     * Null selects list mode; otherwise every read and write goes through this index and the list
     * itself stays empty.
     */
    private RowIndex indexEngine = null;

    /**
     * A null or empty ref map gives list mode; building the HashIndex evaluates key types up front
     * and can throw.
     */
    public OrderedRowBuffer(TreeMap<ColumnRef, ExpressionList> sourceRefs, ColumnInfo[] sourceInfos, ColumnInfo[] tableInfos) throws Exception {
        super();
        if (sourceRefs == null || sourceRefs.size() <= 0) {
            this.indexEngine = null;
        } else {
            this.indexEngine = new HashIndex(sourceRefs, sourceInfos, tableInfos);
        }
    }

    /**
     * In list mode the row is ignored and this only rewinds; in index mode the index is positioned
     * on the rows whose key matches it.
     */
    public void seek(Row row) throws Exception {
        if (indexEngine != null)
            indexEngine.seek(row);
        cursor = 0;
    }

    public Row next() {
        if (this.indexEngine != null) {
            return this.indexEngine.next();
        } else if (cursor + 1 > size()) {
            return null;
        } else {
            return this.get(cursor++);
        }
    }

    /**
     * A null row stores nothing and returns false. Otherwise the row is always stored, even when
     * the result is false: with a limit of 3, the third row brings the count to 3 and returns
     * false.
     */
    public boolean offerRow(Row row) throws Exception {
        if (row == null) {
            return false;
        } else {
            if (this.indexEngine != null) {
                this.indexEngine.insert(row);
                return this.indexEngine.rowCount() < this.rowLimit;
            } else {
                this.add(row);
                return this.size() < this.rowLimit;
            }
        }
    }

    public void setRowLimit(int limit) {
        // Zero and negative limits are ignored, so the previous limit stays.
        if (limit > 0) {
            this.rowLimit = limit;
        }

    }

    public int count() {
        return this.indexEngine != null ? this.indexEngine.rowCount() : this.size();
    }

    /**
     * Empties the index and the list; in index mode the list is already empty, as rows go to the
     * index.
     */
    @Override
    public void clear() {
        if (this.indexEngine != null) {
            this.indexEngine.clearRows();
        }

        super.clear();
    }

    /**
     * TreeMap ordered by KeyComparator whose keys also form a singly linked chain in the same
     * order, so next can walk forward from a bound set by seek without looking anything up in the
     * map again. keyOrder keeps the source's column refs in that map's key order.
     */
    private class SortedIndex extends TreeMap<SortKey, Row> implements RowIndex {
        public SortedIndex(TreeMap<ColumnRef, ExpressionList> source) {
            super(new OrderedRowBuffer.KeyComparator());
            List keys = new ArrayList();
            Iterator iterator = source.keySet().iterator();

            while (iterator.hasNext()) {
                ColumnRef key = (ColumnRef) iterator.next();
                keys.add(key);
            }

            this.keyOrder = keys;
            this.source = source;
        }

        /**
         * Builds two bound keys from the probe row, one cell per key column taken from the
         * column's first expression, or null if it has none. Because compareKey breaks ties on row
         * number, giving the lower bound row number 0 and the upper Integer.MAX_VALUE brackets
         * every stored key whose cells equal the probe values.
         */
        private void computeBounds(Row row) throws Exception {
            KeyRow lower = new KeyRow(0);
            KeyRow upper = new KeyRow(Integer.MAX_VALUE);
            Iterator keys = this.keyOrder.iterator();

            while (keys.hasNext()) {
                ColumnRef key = (ColumnRef) keys.next();
                List expressions = this.source.get(key);
                SqlValue low = null;
                SqlValue high = null;
                Iterator iterator = expressions.iterator();
                if (iterator.hasNext()) {
                    Expression expression = (Expression) iterator.next();
                    low = expression.evaluate(row);
                    high = low;
                }

                lower.addCell(low);
                upper.addCell(high);
            }

            this.minKey = lower;
            this.maxKey = upper;
        }

        /**
         * The key carries the row's own number, so rows with equal cell values stay distinct in
         * the TreeMap instead of replacing one another.
         */
        private SortKey buildKey(Row row) throws Exception {
            OrderedRowBuffer.KeyRow key = new OrderedRowBuffer.KeyRow(row.getRowNumber());
            for (ColumnRef column : this.keyOrder) {
                key.addCell(column.evaluate(row));
            }

            return key;
        }

        @Override
        public void insert(Row row) throws Exception {
            SortKey key = this.buildKey(row);
            // The new key is spliced in right after its strict predecessor; if it is the smallest
            // key, it links to the next higher key instead. Either way, the chain keeps matching
            // the map order.
            SortKey lower = this.lowerKey(key);
            if (lower != null) {
                SortKey following = lower.getNext();
                lower.setNext(key);
                key.setNext(following);
            } else {
                SortKey higher = this.higherKey(key);
                key.setNext(higher);
            }

            super.put(key, row);
        }

        @Override
        public void seek(Row row) throws Exception {
            // An empty index returns before computing bounds, leaving the cursor as it was.
            if (this.size() == 0) {
                return;
            }

            this.computeBounds(row);
            // minKey acts as a sentinel that points to the first stored key at or above the lower
            // bound, and the cursor starts on it, so the first call to next moves onto a real key.
            SortKey first = this.ceilingKey(this.minKey);
            this.minKey.setNext(first);
            this.maxKey.setNext(null);
            this.cursorKey = this.minKey;
        }

        @Override
        public Row next() {
            if (this.cursorKey == null) {
                return null;
            }
            // Iteration ends at the end of the chain or at the first key that compares at or above
            // maxKey; clearing cursorKey there makes later calls return null at once.
            this.cursorKey = this.cursorKey.getNext();
            if (this.cursorKey == null) {
                return null;
            } else if (this.cursorKey.compareKey(this.maxKey) >= 0) {
                this.cursorKey = null;
                return null;
            } else {
                return this.get(this.cursorKey);
            }
        }

        @Override
        public void clearRows() {
            // Links are cut on every key before the map is emptied.
            Iterator iterator = this.keySet().iterator();

            while (iterator.hasNext()) {
                SortKey key = (SortKey) iterator.next();
                key.setNext(null);
            }
            clear();
        }

        @Override
        public int rowCount() {
            return this.size();
        }

        private SortKey cursorKey;
        private SortKey minKey;
        private SortKey maxKey;
        private List<ColumnRef> keyOrder;
        private TreeMap<ColumnRef, ExpressionList> source;
    }

    /**
     * Hashtable that maps each bucket to itself, so a probe key equal to a stored bucket retrieves
     * that stored bucket and its rows. A bucket's cells are the key values and it also collects
     * the rows sharing them; count totals rows, not buckets.
     */
    private class HashIndex extends Hashtable<RowBucket, RowBucket> implements RowIndex {
        private List<ColumnRef> keyOrder;
        private TreeMap<ColumnRef, ExpressionList> source;
        private RowBucket currentBucket;
        private int count = 0;
        /**
         * Value type of each key position on the stored side and the probe side, found once by
         * initMapping.
         */
        private int[] storedTypes;
        private int[] probeTypes;

        public HashIndex(TreeMap<ColumnRef, ExpressionList> source, ColumnInfo[] sourceInfos, ColumnInfo[] tableInfos) throws Exception {
            List keys = new ArrayList();
            Iterator iterator = source.keySet().iterator();

            while (iterator.hasNext()) {
                ColumnRef key = (ColumnRef) iterator.next();
                keys.add(key);
            }

            this.keyOrder = keys;
            this.source = source;
            this.initMapping(sourceInfos, tableInfos);
        }

        /**
         * Learns the type of each key position by building both keys from dummy rows of
         * default-typed values. storedTypes is still null during these calls, so nothing is
         * converted yet. Afterwards, both stored and probe keys are converted to the stored types,
         * so equal values compare and hash alike.
         */
        private void initMapping(ColumnInfo[] sourceInfos, ColumnInfo[] tableInfos) throws Exception {
            Row probeRow = this.buildRow(tableInfos);
            Row storedRow = this.buildRow(sourceInfos);
            RowBucket probeKey = this.buildProbeKey(probeRow);
            RowBucket storedKey = this.buildStoredKey(storedRow);
            // Both sides must produce the same number of key values for the positions to pair up.
            Invariants.check(probeKey.size() == storedKey.size());
            int size = probeKey.size();
            this.storedTypes = new int[size];
            this.probeTypes = new int[size];

            for (int i = 0; i < size; ++i) {
                SqlValue value = probeKey.getValue(i);
                this.probeTypes[i] = value.getType();
                value = storedKey.getValue(i);
                this.storedTypes[i] = value.getType();
            }

        }

        private Row buildRow(ColumnInfo[] infos) {
            // Row number 0, with one default value per column, created from that column's data
            // type.
            Row row = new ArrayRow(0);

            for (int i = 0; i < infos.length; ++i) {
                row.addCell(SqlTypes.createValue(infos[i].getDataType()));
            }

            return row;
        }

        /**
         * Evaluates each column's first expression against the outer row; a column with no
         * expressions adds no value, and index advances only when a value is added, so positions
         * stay aligned with storedTypes.
         */
        private RowBucket buildProbeKey(Row row) throws Exception {
            BucketRows key = new BucketRows(0);
            int index = 0;
            Iterator keys = this.keyOrder.iterator();

            while (true) {
                while (keys.hasNext()) {
                    ColumnRef column = (ColumnRef) keys.next();
                    List<Expression> expressions = this.source.get(column);
                    Iterator iterator = expressions.iterator();

                    if (iterator.hasNext()) {
                        Expression expression = (Expression) iterator.next();
                        SqlValue value = expression.evaluate(row);
                        if (this.storedTypes != null) {
                            value = SqlTypes.convert(value, this.storedTypes[index++]);
                        }

                        key.addValue(value);
                    }
                }

                return key;
            }
        }

        /**
         * Evaluates the column ref itself against the row being stored, one value per column in
         * keyOrder order.
         */
        private RowBucket buildStoredKey(Row row) throws Exception {
            BucketRows key = new BucketRows(0);
            int index = 0;
            Iterator keys = this.keyOrder.iterator();

            while (keys.hasNext()) {
                ColumnRef column = (ColumnRef) keys.next();
                SqlValue value = column.evaluate(row);
                if (this.storedTypes != null) {
                    value = SqlTypes.convert(value, this.storedTypes[index++]);
                }

                key.addValue(value);
            }

            return key;
        }

        @Override
        public void insert(Row row) throws Exception {
            RowBucket bucket = this.buildStoredKey(row);

            // A row whose key equals an existing bucket joins that bucket, so duplicate keys share
            // one entry; count still rises once per row.
            if (!this.containsKey(bucket)) {
                super.put(bucket, bucket);
            } else {
                bucket = this.get(bucket);
            }

            bucket.addMatch(row);
            ++this.count;
        }

        @Override
        public void seek(Row row) throws Exception {
            // With no rows, this returns early and leaves currentBucket as it was.
            if (this.rowCount() == 0) {
                return;
            }
            RowBucket key = this.buildProbeKey(row);
            // An unknown key sets currentBucket to null, so next returns null straight away.
            if (this.containsKey(key)) {
                this.currentBucket = this.get(key);
                this.currentBucket.rewind();
            } else {
                this.currentBucket = null;
            }
        }

        @Override
        public Row next() {
            return this.currentBucket == null ? null : this.currentBucket.nextMatch();
        }

        @Override
        public void clearRows() {
            // Each bucket's clear is called before the table is emptied and the row count is reset
            // to 0.
            Iterator iterator = this.values().iterator();

            while (iterator.hasNext()) {
                RowBucket bucket = (RowBucket) iterator.next();
                bucket.clear();
            }

            this.clear();
            this.count = 0;
        }

        @Override
        public int rowCount() {
            return this.count;
        }

        /**
         * Returns false when either side of a key position is DECIMAL and the other side is
         * DECIMAL, DOUBLE, FLOAT or REAL. Otherwise it returns true, including when there are no
         * key positions. For example, stored DECIMAL against a probe type outside that list
         * passes, but DECIMAL against DECIMAL fails.
         */
        public boolean isJoinable() {
            for (int i = 0; i < this.storedTypes.length; ++i) {

                if (this.storedTypes[i] == SqlTypes.Type.DECIMAL.getCode()) {
                    int other = this.probeTypes[i];
                    if (other == SqlTypes.Type.DECIMAL.getCode() || other == SqlTypes.Type.DOUBLE.getCode() || other == SqlTypes.Type.FLOAT.getCode() || other == SqlTypes.Type.REAL.getCode()) {
                        return false;
                    }

                }

                if (this.probeTypes[i] == SqlTypes.Type.DECIMAL.getCode()) {
                    int other = this.storedTypes[i];
                    if (other == SqlTypes.Type.DECIMAL.getCode() || other == SqlTypes.Type.DOUBLE.getCode() || other == SqlTypes.Type.FLOAT.getCode() || other == SqlTypes.Type.REAL.getCode()) {
                        return false;
                    }
                }
            }

            return true;
        }

    }

    /**
     * Key row whose cells are the key values, plus the list of rows that share them and a read
     * cursor over that list.
     */
    private class BucketRows extends ArrayRow implements RowBucket {
        private List<Row> rows = new ArrayList<>();
        private int cursor;

        public BucketRows(int rowNumber) {
            super(rowNumber);
        }

        @Override
        public void rewind() {
            // Set to -1 because nextMatch increments before reading, so the first call returns
            // index 0; seek rewinds each bucket before it is read.
            this.cursor = -1;
        }

        @Override
        public Row nextMatch() {
            ++this.cursor;
            if (this.cursor < this.rows.size()) {
                return this.rows.get(this.cursor);
            } else {
                return null;
            }
        }

        @Override
        public void addMatch(Row row) {
            this.rows.add(row);
        }

        public void addValue(SqlValue value) {
            this.addCell(value);
        }

        /**
         * Uses ArrayRow's hash, so the rows list plays no part in it.
         */
        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Sort key built from a row's values, with a link to the next key in order.
     */
    private class KeyRow extends ArrayRow implements SortKey {
        private SortKey next;

        public KeyRow(int rowNumber) {
            super(rowNumber);
        }

        /**
         * A null other ranks this key above it. Otherwise, this key's cells are compared with the
         * other's cells at the same index, and the first nonzero result wins, so the other key
         * needs at least as many cells. Full ties fall back to the row number difference: equal
         * cells with rows 3 and 7 give -4.
         */
        @Override
        public int compareKey(SortKey other) {
            if (other == null) {
                return Integer.MAX_VALUE;
            } else if (this == other) {
                return 0;
            } else {
                int index = 0;

                for (SqlValue value : this) {
                    int result = value.compareWith(other.getValue(index));
                    if (result != 0) {
                        return result;
                    }
                    ++index;
                }

                return this.getRowNumber() - other.getRowNumber();
            }
        }

        @Override
        public SortKey getNext() {
            return this.next;
        }

        @Override
        public void setNext(SortKey next) {
            this.next = next;
        }
    }

    private class KeyComparator implements Comparator<SortKey> {
        @Override
        public int compare(SortKey first, SortKey second) {
            // Delegates to compareKey, so the TreeMap orders keys exactly as the chain does.
            return first.compareKey(second);
        }
    }
}
