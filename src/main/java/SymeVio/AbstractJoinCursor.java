package SymeVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * The implementation of join-cursor. Cursor is collected sequentially from left to right of operators tree.
 *
 * The way rows are joined is defined by {@link JoinType}.
 *
 * @param <T>
 *            The type of cursor.
 */
public abstract class AbstractJoinCursor<T> implements RowCursor, JoinNode
{

    /** Fake value. Used for null-compatible hash map. */
    private static Object marker = new Object();
    /** Row counter. */
    private static int counter = 0;
    /** The source to collect. */
    private T source = null;
    /** The table name. */
    private TableRef table = null;
    /** The type of join. */
    private JoinType joinType;
    /** Join condition of this table. */
    private QueryOperator condition;
    /** Hashes of matched left rows. */
    private HashMap<Integer, Object> leftHashes;
    /** Hashes of matched right rows. */
    private HashMap<Integer, Object> rightHashes;
    /** Unmatched left rows. */
    private RowsByHash unmatchedRows;
    /** Default block size. */
    private int blockSize = 100;
    /** Row limits. */
    private int rowLimit;
    /** "Fetch-All-Mode" flag. */
    private boolean fullScan;
    /**
     * Defines either cursor iteration direction. <code>true</code> state is translated as "move forward"; <code>false</code>
     * state signals about moving backward. Otherwise, cursor move.
     */
    private boolean forward;
    /** "Empty" flag. */
    private boolean hasEmptyInputAggregate = false;
    /** "No more rows" flag. */
    private boolean stopped = false;
    /** Set while the source is open and no row has been read from it yet. */
    private boolean freshlyOpened;
    /** Cached table columns index map. */
    private TreeMap<ColumnRef, ExpressionList> indexMap;
    /** table columns. */
    private ColumnDescriptor[] columns;
    /** Extra table columns descriptions. */
    private ColumnDescriptor[] extraColumns;
    /** Analyzed filter operators. */
    private List<QueryOperator> operators;
    /** The first grouping operator. */
    private QueryOperator groupKey;
    /** Remaining grouping operators. */
    private List<QueryOperator> groupOperators = new ArrayList<QueryOperator>();
    /** The first operator to push further in pipeline. */
    private QueryOperator nextStage;
    /** Remaining operators to push further in pipeline. */
    private List<QueryOperator> nextOperators = new ArrayList<QueryOperator>();
    /** Operators separator. */
    private int splitIndex = -1;

    private int offset, // Offset in the result effective row columns.
    columnCount; // Column count of the join cursor.

    /** Rows to fetch. */
    private List<Row> rows = new ArrayList<Row>();
    /** Nested cursor to traverse on "lag" (to right). */
    private JoinNode innerCursor;
    /** Rows collected by operator key. */
    private GroupedRows leftBuffer;
    /** Rows collected by the first grouping operator. */
    private GroupedRows rightBuffer;
    /** Cached row columns. */
    private ColumnDescriptor[] cachedColumns;

    /** Buffered page of source rows. */
    private OrderedRowBuffer pageIterator;
    /** Internal state to perform lookahead through triggering the next option. */
    private boolean innerLookahead;
    /** Emit a row for aggregates even if no row was collected. */
    private boolean emitEmpty = false;

    /** Row limit. */
    private int remaining = Integer.MAX_VALUE;

    /**
     * Row budget from setLimits: initialRows is the first window, extraRows the rows to skip after
     * it; -1 means unset. advanceRows sums them into remaining, e.g. 20 and 5 give a budget of 25
     * of which the first 5 fetched are dropped.
     */
    private int initialRows = -1;
    private int extraRows = -1;

    /**
     * Created only for hashed join types, so fetchPages, the only user, must never run for
     * JoinType.NONE.
     */
    private BlockTuner tuner = null;

    private QuerySession session;

    /**
     * Shared by all instances and bumped without synchronization; it only numbers tuners for the
     * debug log.
     */
    private static int instanceCount = 0;

    /**
     * Adapts the number of pages read per block from how time per row changes between cycles.
     * Index 0 of each two-slot array holds the previous cycle and index 1 the current one.
     */
    private class BlockTuner
    {
        private final static int MIN_PAGES = 2;

        private long[] timestamps = new long[2];
        private float[] timePerRow = new float[2];
        private float[] timeTrend = new float[2];
        private float acceleration;

        private int pagesPerBlock;
        private int step = MIN_PAGES;
        private int rowsTreated;
        private int rowsDelta;

        private int tableId;
        private int cycle;

        public BlockTuner()
        {
            rowsTreated = 0;
            rowsDelta = 0;
            tableId = ++instanceCount;
        }

        private float getTimePerRow()
        {
            return timePerRow[1];
        }

        private float getTimeTrend()
        {
            return timeTrend[1];
        }

        private float getAcceleration()
        {
            return acceleration;
        }

        private int getRowsDelta()
        {
            return rowsDelta;
        }

        public void beginCycle(int pagesPerBlock)
        {
            timestamps[1] = System.nanoTime();
            ++cycle;
            this.pagesPerBlock = pagesPerBlock;
        }

        public void setPagesPerBlock(int newBlockSize)
        {
            this.pagesPerBlock = newBlockSize;
        }

        /**
         * Must follow beginCycle or a previous call, because the elapsed time is measured from
         * timestamps[1]. A zero row count divides by 1000000 instead of zero, so a cycle with no
         * rows gives a near-zero value rather than infinity or NaN.
         */
        public void updateStats()
        {
            timestamps[0] = timestamps[1];
            timestamps[1] = System.nanoTime();

            timePerRow[0] = timePerRow[1];
            timePerRow[1] = (float) (timestamps[1] - timestamps[0]) / (rowsTreated == 0 ? 1000000 : rowsTreated);

            timeTrend[0] = timeTrend[1];
            timeTrend[1] = (timePerRow[1] - timePerRow[0]) / (rowsDelta == 0 ? 1000000 : rowsDelta);

            // The sign of rowsDelta is folded in so that a shrinking row count does not turn a
            // slowdown into an apparent speedup.
            acceleration = (timeTrend[1] - timeTrend[0]) * (rowsDelta >= 0 ? 1 : -1);
        }

        public void recordRows(int fetchedRows)
        {
            rowsDelta = fetchedRows - rowsTreated;
            rowsTreated = fetchedRows;
        }

        /**
         * Grows by two steps when per-row time is decelerating, or accelerating while still
         * falling. Shrinks by one step only when both trend and acceleration are positive and the
         * result stays above step. For example, 6 pages with step 2 become 10 or 4.
         */
        public int computeBlockSize()
        {
            int newBlockSize = pagesPerBlock;

            float trend = getTimeTrend();
            float acceleration = getAcceleration();

            if (acceleration < 0)
            {
                newBlockSize += (step * 2);
            }
            else if (acceleration > 0 && trend < 0)
            {
                newBlockSize += (step * 2);
            }
            else if (acceleration > 0 && trend > 0 && newBlockSize > step)
            {
                newBlockSize -= step;
            }

            if (DebugLog.isEnabled())
            {
                int MB = 1024 * 1024;
                Runtime runtime = Runtime.getRuntime();
                long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / MB;
                long freeMemory = runtime.freeMemory() / MB;

                String message = String.format("[table:%d; cycle:%d; used:%d Mb; free:%d Mb] time_per_row=%f, treated_rows=%d, new_pages_per_block=%d",
                        tableId, cycle, usedMemory, freeMemory, getTimePerRow(), rowsTreated, newBlockSize);

                DebugLog.write("Joining:" + message);
            }

            return newBlockSize;
        }
    }

    /**
     * Default constructor.
     * 
     * @param table
     *            The instance of {@link TableRef} for table.
     * @param joinType
     *            Condition type to perform the join on. If the type refers to none, no join is performed and resulting rows are
     *            collected from the source itself.
     */
    protected AbstractJoinCursor(TableRef table, JoinType joinType)
    {
        this.fullScan = false;
        this.table = table;
        this.joinType = joinType;
        // Only hashed joins buffer pages through fetchPages, so only they need a tuner.
        if (isHashedJoin())
            tuner = new BlockTuner();
    }

    /**
     * Defines if row limit is exhaused for left buffer. Returns <code>true</code> if limit is exhaused.
     * <p>
     *
     * @return State flag to define about budget limits.
     */
    private boolean isExhausted()
    {
        return remaining == 0;
    }

    /**
     * Budget is not charged while a grouping buffer owns the count: the left buffer in left-buffer
     * mode, and the right buffer in the input phase. Charging then would use up the limit on rows
     * that grouping later merges. It stops at zero and never goes negative.
     */
    private void decrementBudget(boolean leftBufferMode, boolean inputPhase)
    {
        // Check if budget not locked by left source.
        if (leftBuffer != null && leftBufferMode)
            return;
        // Check if budget not locked by right source.
        if (rightBuffer != null && inputPhase)
            return;

        if (remaining > 0)
        {
            --remaining;
        }

    }

    /**
     * Returns <code>true</code> if row limit is reached.
     * <p>
     *
     * @return Flag to define about limit barrier.
     */
    private boolean isFull()
    {
        // A full scan never reports full; grouping and aggregation must see every row before any
        // can be emitted.
        return (getRows().size() >= (fullScan ? Integer.MAX_VALUE : rowLimit));
    }

    /**
     * Definitely joins rows by type defined. Applies the join condition.
     * <p>
     *
     * @param left
     *            The left side row to join with (source).
     * @param right
     *            The right side row to join with (inner).
     *
     * @return The list of joined rows.
     */
    private List<Row> joinRows(Row left, Row right)
        throws Exception
    {
        // Only a NONE join may be called without a left row; it passes the right row through as
        // is.
        Invariants.check(joinType.equals(JoinType.NONE) || left != null);
        if (joinType.equals(JoinType.NONE))
        {
            if (right == null)
                return null;
            List<Row> rows = new ArrayList<Row>();
            rows.add(right);
            return rows;
        }

        List<Row> rows = new ArrayList<Row>();
        // Consumes the rest of the inner source for this left row, so the caller must rewind
        // before joining the next left row.
        while (right != null)
        {
            Row row = combineRow(left, right);
            boolean match = condition == null || condition.evaluate(row).equals(BooleanCell.TRUE);
            if (match)
            {
                rows.add(row);
                recordMatch(left, right);
            }
            right = nextRow();
        }

        // A left row with no match is kept for LEFT and FULL joins and padded with nulls when
        // drained.
        if (rows.size() == 0)
            recordUnmatched(left);

        return rows;
    }

    /**
     * Joins and returns output columns values for columns of left, inner (right) cursor.
     * <p>
     *
     * @param left
     *            The left row to join.
     * @param right
     *            The right row to join.
     *
     * @return row composition.
     */
    private Row combineRow(Row left, Row right)
        throws Exception
    {
        // The left row is copied so the caller's pivot is not widened. A null right side adds
        // exactly columnCount null cells, keeping column positions aligned for outer rows.
        Row row = left.copy();
        if (right == null)
        {
            for (int i = 0; i < columnCount; ++i)
            {
                row.addCell(Cells.NULL);
            }
        }
        else
        {
            for (SqlValue column : right)
            {
                row.addCell(column);
            }
        }
        return row;
    }

    /**
     * Position iterator at the certain row.
     * <p>
     *
     * @param pivot
     *            the row. If <code>null</code> - rewinds.
     */
    private void rewindTo(Row pivot)
        throws Exception
    {
        try
        {
            // When a page buffer exists, seeking moves within it and the source is not reopened.
            if (pageIterator != null)
            {
                pageIterator.seek(pivot);
                return;
            }
            // Recreate cursor if it's at the end of range...
            if (hasMorePages())
            {
                openSource();
            }
            rewindCursor(source);
            // The row counter is static and shared by every instance; rewinding one cursor resets
            // the numbering for all of them.
            counter = 0;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Seek row. If it's not constructed yet, it will be collected!
     * <p>
     *
     * @return the row or <code>null</code> if cursor has no rows to collect.
     */
    private Row nextRow()
        throws Exception
    {
        try
        {
            if (pageIterator != null)
                return pageIterator.next();
            // After the first read the source no longer counts as freshly opened, so a later
            // rewind reopens it.
            freshlyOpened = false;
            return readRow(source, new ArrayRow(++counter));
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private boolean isPagedSource()
    {
        return source instanceof PagedSource && ((PagedSource) source).isPaged();
    }

    private boolean hasMorePages()
        throws Exception
    {
        if (freshlyOpened)
            return false;
        if (!isPagedSource())
            return true;
        return !((PagedSource) source).isLastPage();
    }

    private int getPageSize()
        throws Exception
    {
        if (isPagedSource())
        {
            int pageSize = ((PagedSource) source).getPageSize();
            if (pageSize > 0)
                return pageSize;
        }
        // A non-paged source, or a non-positive page size, is treated as one page.
        return 1;
    }

    private void setPageSize(int pageSize)
        throws Exception
    {
        if (isPagedSource())
            ((PagedSource) source).setPageSize(pageSize);
    }

    private int sourceCount()
        throws Exception
    {
        try
        {
            // -1 means the source is not paged; callers only use these counts when isPagedSource
            // is true.
            if (!isPagedSource())
                return -1;
            return countSourceRows(source);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private int pendingCount()
        throws Exception
    {
        try
        {
            if (!isPagedSource())
                return -1;
            return countRemaining(source);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Joins and returns rows if available, otherwise an empty list is returned. Rewinds inner cursor to the pivot row. If
     * <code>null</code> pivot is received, no rewind is done.
     * <p>
     *
     * @param pivot
     *            the pivot row. If not <code>null</code>, inner cursor will be rewinded to it.
     * @param rewind
     *            the rewind flag. Defines if join flow should be rewinded to the pivot before joining.
     * @return the list of joined rows. Empty list if no rows could be joined.
     */
    private List<Row> joinAndPass(Row pivot, boolean rewind)
        throws Exception
    {
        if (rewind)
        {
            rewindTo(pivot);
        }

        // With a null pivot, used by NONE joins, joinRows returns just the next source row, or
        // null at the end.
        List<Row> rows = joinRows(pivot, nextRow());
        if (rows == null || rows.size() == 0)
            return rows;

        List<Row> result = new ArrayList<Row>();
        // Each joined batch is pushed through the inner cursor so that later tables in the chain
        // join to it.
        result.addAll(innerCursor == null ? rows : innerCursor.fetchRows(rows));
        return result;
    }

    /**
     * Apply query operators. If leftMode flag is set, filter results are ignored.
     * <p>
     *
     * @param rows
     *            The rows to process.
     * @param leftMode
     *            The flag for left mode.
     * @return The list of processed (projected/filtered) rows.
     */
    private List<Row> applyOperators(List<Row> rows, boolean leftMode)
        throws Exception
    {
        // This relies on operators being set in open; only NONE joins assign it, so only they may
        // call here.
        if (operators.size() == 0)
            return rows;
        List<Row> filteredRows = new ArrayList<Row>();
        for (Row row : rows)
        {
            // Defines end-of-stream condition
            if (isExhausted())
                break;

            // Boolean flag for the match. True means: row matches query condition.
            boolean match = true;
            KeyCell key = null;
            // filtering
            for (int i = operators.size() - 1; i >= splitIndex && match; i--)
            {
                QueryOperator operator = operators.get(i);
                // Skip join conditions.
                if (operator.isJoinCondition())
                    continue;
                SqlValue value = operator.evaluate(row);

                if (operator.isGroupKey() || operator.isDistinctKey())
                {
                    key = (KeyCell) value;
                }
                else
                {
                    Invariants.check(BooleanCell.class.isAssignableFrom(value.getClass()));
                    // In left mode filters are evaluated but do not reject, so the synthetic empty
                    // row still reaches the aggregates.
                    match = leftMode || value.equals(BooleanCell.TRUE);
                }
            }
            if (!match)
                continue;

            ArrayRow resultRow = new ArrayRow(row.getRowNumber());
            // Handle symbol aliases.
            if (leftBuffer != null)
                leftBuffer.register(key, resultRow);
            // Filters operation.
            fillColumns(row, resultRow, operators, splitIndex, 0, leftBuffer, key, leftMode);
            // group aliases.
            fillColumns(row, resultRow, groupOperators, groupOperators.size(), splitIndex, leftBuffer, key, leftMode);
            // Result columns are laid out as the splitIndex projections, then the group operators,
            // then the post-filter operators. These starts match the column indexes set in
            // setupOperators.
            fillColumns(row, resultRow, nextOperators, nextOperators.size(), splitIndex + groupOperators.size(), leftBuffer, key,
                    leftMode);

            filteredRows.add(resultRow);
            decrementBudget(true, true);
        }

        return filteredRows;
    }

    /**
     * Adds calccolumn value to result row.
     * 
     * @param row
     *            row to take column value from.
     * @param result
     *            resulting row to append value to.
     * @param operators
     *            list of operators on calccolumn.
     * @param size
     *            list size.
     * @param start
     *            offset of operator index in calccolumn.
     * @param aliases
     *            foralias' values.
     * @param key
     *            forgrouping.
     * @param leftMode
     *            flag for stage: off - press the pipe to next stage or to resulting table.
     */
    private void fillColumns(Row row, ArrayRow result, List<QueryOperator> operators, int size, int start, GroupedRows aliases,
                             KeyCell key, boolean leftMode)
        throws Exception
    {
        // Aggregates accumulate into the buffered row for the key, at absolute column i + start,
        // before the per-row value is added.
        for (int i = 0; i < size; ++i)
        {
            QueryOperator operator = operators.get(i);
            if (operator.isAggregate())
                ((AggregateOperator) operator).accumulate(aliases.lookup(key), i + start, leftMode);
            result.addCell(operator.evaluate(row));
        }
    }

    /**
     * Set fetch size limitation.
     * <p>
     *
     * @param maxInitial
     *            Initial limit. If = -1, initial limit missed.
     * @param maxExtra
     *            Addition limit (if max = -1, size = max).
     * @param min
     *            Minimum number of rows to fetch (at least 10).
     * @param maxInOneFetch
     *            Max in one fetch.
     */
    @Override
    public void setLimits(int maxInitial, int maxExtra, int min, int maxInOneFetch)
    {

        this.initialRows = maxInitial;
        this.extraRows = maxExtra;
        this.rowLimit = min;
        this.blockSize = maxInOneFetch;

        // Fails unless min is at least 10.
        Invariants.check(this.rowLimit >= 10);

        if (innerCursor != null)
        {
            // Inner cursors get no initial or extra window; only the outermost cursor applies the
            // row budget.
            innerCursor.setLimits(-1, -1, min, maxInOneFetch);
        }
    }

    /**
     * Fetch block of rows to buffer.
     * <p>
     *
     * @param parentRows
     *            parent cursor rows (if any);
     * @return Set of joined rows.
     */
    @Override
    public List<Row> fetchRows(List<Row> parentRows)
        throws Exception
    {
        rows.clear();

        if (isExhausted())
            return getRows();

        if (joinType.equals(JoinType.NONE))
        {

            boolean forward = this.forward;
            // With lookahead, the first join pass rewinds only if the inner chain reports more
            // rows. After a stop the saved direction is reused unchanged.
            if (innerLookahead && !stopped)
            {
                forward = hasMoreRows(this.forward);
            }

            stopped = false;
            for (;;)
            {
                List<Row> right = joinAndPass(null, forward);
                while (right != null)
                {
                    getRows().addAll(applyOperators(right, false));
                    // Break and notify to continue next time.
                    // Do not break if in full mode and underlying is hash cursor.
                    if (isExhausted() || !isHashedJoin() && isFull())
                    {
                        stopped = true;
                        break;
                    }
                    // Do not rewind because on the row tree in upper cursor
                    // it contains only the one.
                    right = joinAndPass(null, false);
                }

                // Repeats while the inner chain can load another page and there is still room and
                // budget. Later passes always rewind.
                if (!(innerLookahead && !isFull() && !isExhausted() && hasMoreRows(false)))
                    break;
                forward = true;
            }

            // Drained rows (outer-join leftovers and inner drains) are added when nothing was
            // fetched or in full-scan mode. Grouping buffers are then flushed in order: left
            // before right.
            if (getRows().size() == 0 || fullScan)
                getRows().addAll(applyOperators(drainRows(), false));
            flushLeftBuffer();
            flushRightBuffer();
        }
        else
        {
            // Non-NONE cursors act only as inner nodes, so parentRows must be non-null here.
            for (Row r : parentRows)
            {
                // Make rewind only in operation with each new left cursor row.
                getRows().addAll(joinAndPass(r, true));
            }
        }
        return getRows();
    }

    /**
     * Drain buffered rows if stream fetch of the buffer is completed.
     * <p>
     *
     * @return Drain structure to populate for fetching from prev.
     */
    @Override
    public List<Row> drainRows()
        throws Exception
    {
        // Unmatched left rows come first, then unmatched right rows. Both collectors can run only
        // once, because they null out their hash state.
        List<Row> pivots = new ArrayList<Row>();
        pivots.addAll(collectBufferedRows());
        pivots.addAll(collectUnmatched());
        if (innerCursor != null)
        {
            List<Row> result = new ArrayList<Row>();
            // Only a hashed inner chain is driven through further pages; otherwise it is fetched
            // once.
            boolean forward = isHashedJoin() ? innerCursor.hasMoreRows(true) : false;
            do
            {
                result.addAll(innerCursor.fetchRows(pivots));
            }
            while (forward && (forward = innerCursor.hasMoreRows(false)));
            result.addAll(innerCursor.drainRows());
            return result;
        }
        return pivots;
    }

    /**
     * Pads row to be complete for resulting list.
     * <p>
     *
     * @param row
     *            the row
     * @return Pad row.
     */
    @Override
    public Row padRow(Row row)
        throws Exception
    {
        for (int i = 0; i < columnCount; ++i)
        {
            // Uses ObjectCell(null) rather than Cells.NULL, unlike combineRow.
            row.addCell(new ObjectCell(null));
        }
        if (innerCursor != null)
        {
            return innerCursor.padRow(row);
        }
        return row;
    }

    /**
     * Apllies query on underlying calccolumn. Collects operators for groups stages.
     * <p>
     *
     * @throws Exception
     *             when something goes wrong.
     */
    private void setupOperators()
        throws Exception
    {
        int nAggregates = 0, nGroupKeys = 0, nDistinctKeys = 0;
        for (QueryOperator operator : operators)
        {
            operator.prepare(session);
            if (operator.isAggregate())
            {
                ++nAggregates;
                // Once any aggregate accepts empty input, the slower flush path that applies
                // aggregates is used.
                hasEmptyInputAggregate = hasEmptyInputAggregate || ((AggregateOperator) operator).acceptsEmptyInput();
            }
            nGroupKeys += operator.isGroupKey() ? 1 : 0;
            nDistinctKeys += operator.isDistinctKey() ? 1 : 0;
        }
        // Any aggregate, group key or distinct key forces a full scan and left-side buffering by
        // key.
        if ((nAggregates > 0) || (nGroupKeys > 0) || (nDistinctKeys > 0))
        {
            fullScan = true;
            leftBuffer = new GroupedRows();
        }

        // Group and post-filter operators take column indexes just after the splitIndex
        // projections, in that order, matching fillColumns.
        int start = splitIndex;

        if (groupKey != null)
        {
            rightBuffer = new GroupedRows();
            for (QueryOperator operator : groupOperators)
            {
                operator.setColumnIndex(start++);
            }
            groupKey.prepare(session);
        }
        if (nextStage != null)
        {
            for (QueryOperator operator : nextOperators)
            {
                operator.setColumnIndex(start++);
            }
            nextStage.prepare(session);
        }

        // An aggregate with no GROUP BY key must produce one row even from an empty input.
        emitEmpty = (nAggregates > 0) && (nGroupKeys == 0);
    }

    /**
     * Initializes hashes buckets.
     */
    private void initHashMaps()
    {
        // Only outer joins record hashes. RIGHT tracks matched right rows, LEFT tracks left rows,
        // and FULL tracks both.
        if (!joinType.equals(JoinType.RIGHT) && !joinType.equals(JoinType.LEFT) && !joinType.equals(JoinType.FULL))
            return;
        if (!joinType.equals(JoinType.LEFT))
            rightHashes = new HashMap<Integer, Object>();
        if (!joinType.equals(JoinType.RIGHT))
        {
            unmatchedRows = new RowsByHash();
            leftHashes = new HashMap<Integer, Object>();
        }
    }

    /**
     * Fill left buffer to push down in pipeline. Flushes aliases of grouping.
     * <p>
     */
    private void flushLeftBuffer()
        throws Exception
    {
        // With no buffered rows, a single empty padded row is run through the operators in left
        // mode so that aggregates initialize. The flush then continues with the buffer that
        // creates.
        if (leftBuffer == null || leftBuffer.isEmpty())
        {
            if (!emitEmpty)
                return;
            Row row = padRow(new ArrayRow(0));
            List<Row> row1List = new ArrayList<Row>();
            row1List.add(row);
            applyOperators(row1List, true);
        }

        emitEmpty = false;
        getRows().clear();
        try
        {
            // Simple path: there are no empty-accepting aggregates and no later stages, so
            // buffered rows are emitted unchanged.
            if (!hasEmptyInputAggregate && nextStage == null && groupKey == null)
            {
                for (Row row : leftBuffer.values())
                {
                    if (isExhausted())
                        return;
                    getRows().add(row);
                    decrementBudget(false, true);
                }
                return;
            }

            for (Row row : leftBuffer.values())
            {
                if (isExhausted())
                    return;
                // Update alias' values for filtering.
                for (int i = 0; i < splitIndex; ++i)
                {
                    QueryOperator operator = operators.get(i);
                    if (operator.isAggregate())
                        ((AggregateOperator) operator).applyTo(row);
                }
                if (nextStage == null)
                {
                    getRows().add(row);
                    decrementBudget(false, true);
                }
                else
                {
                    if (nextStage.evaluateFinal(row).equals(BooleanCell.TRUE))
                    {
                        // Removes the trailing post-filter columns so that only the projected and
                        // group columns remain.
                        int nRemove = nextOperators.size();
                        for (int i = row.size() - 1; i >= 0 && nRemove > 0; --i, --nRemove)
                            row.remove(i);
                        getRows().add(row);
                        decrementBudget(false, true);
                    }
                }
            }
        }
        finally
        {
            // The buffer is cleared even when the budget ends the flush early, so leftover rows
            // never leak into the next fetch.
            leftBuffer.clear();
        }
    }

    /**
     * Group rows of left buffer for rows of drain. Remove excess columns of group operators.
     * <p>
     */
    private void flushRightBuffer()
        throws Exception
    {
        // Without a group operator the right buffer was never created.
        if (groupKey == null)
            return;

        try
        {
            for (Row row : getRows())
            {
                KeyCell key = (KeyCell) groupKey.evaluateFinal(row);
                int nRemove = groupOperators.size();
                // Drops the trailing group columns before merging rows by key. Rows with an equal
                // key are combined by rightBuffer.
                for (int i = row.size() - 1; i >= 0 && nRemove > 0; --i, --nRemove)
                    row.remove(i);
                rightBuffer.put(key, row);
            }

            getRows().clear();
            for (Row row : rightBuffer.values())
            {
                if (isExhausted())
                    return;
                getRows().add(row);
                decrementBudget(false, false);
            }
        }
        finally
        {
            rightBuffer.clear();
        }
    }

    /**
     * Records hashes of the matched rows of both sides.
     * <p>
     *
     * @param left
     *            The source cursor row.
     * @param right
     *            The inner cursor row.
     */
    private void recordMatch(Row left, Row right)
    {
        if (rightHashes != null)
        {
            // Rows are matched by hashCode only, so distinct rows whose hashes are equal are
            // treated as the same row.
            int hashCode = right.hashCode();
            if (!rightHashes.containsKey(hashCode))
                rightHashes.put(hashCode, marker);
        }
        if (leftHashes != null)
        {
            int hashCode = left.hashCode();
            if (!leftHashes.containsKey(hashCode))
                leftHashes.put(hashCode, marker);
            if (unmatchedRows != null)
                unmatchedRows.remove(Integer.valueOf(hashCode));
        }
    }

    /**
     * Catches up unmatched rows of left cursor.
     * <p>
     *
     * @param left
     *            the left (source) cursor row.
     */
    private void recordUnmatched(Row left)
    {
        if (unmatchedRows == null)
            return;
        int hashCode = left.hashCode();
        // Just ignore duplicates if any.
        if (leftHashes.containsKey(hashCode))
            return;
        unmatchedRows.putRow(hashCode, left);
    }

    /**
     * Picks up unmatched rows of the right cursor.
     * <p>
     *
     * @return list of rows unmatched.
     */
    private List<Row> collectUnmatched()
        throws Exception
    {
        List<Row> unmatched = new ArrayList<Row>();
        if (rightHashes == null)
            return unmatched;

        // The page buffer is detached so that rewindTo and nextRow read the whole source directly.
        // It is restored in finally.
        OrderedRowBuffer savedBuffer = pageIterator;
        pageIterator = null;
        try
        {
            rewindTo(null);
            if (savedBuffer != null)
            {
                // Paged sources are read one page at a time, and the loop below repeats while
                // pages remain.
                setPageSize(1);
                // hint to cache underlying rows
                sourceCount();
            }
            do
            {
                Row row = nextRow();
                while (row != null)
                {
                    int hashCode = row.hashCode();
                    if (!rightHashes.containsKey(hashCode))
                    {
                        Row newRow = new ArrayRow(row.getRowNumber());
                        // Unmatched right rows get offset leading nulls so that their cells land
                        // at this cursor's column positions.
                        for (int i = 0; i < offset; ++i)
                        {
                            newRow.addCell(Cells.NULL);
                        }
                        for (SqlValue column : row)
                        {
                            newRow.addCell(column);
                        }
                        unmatched.add(newRow);
                    }
                    row = nextRow();
                }
            }
            while (savedBuffer != null && pendingCount() > 0);
        }
        finally
        {
            pageIterator = savedBuffer;
        }
        // Mark the process of picking-up unmatched is completed.
        rightHashes = null;
        return unmatched;
    }

    /**
     * Colects remaining pivot results.
     * <p>
     *
     * @return The list of rows collected and joined.
     */
    private List<Row> collectBufferedRows()
        throws Exception
    {
        List<Row> rows = new ArrayList<Row>();
        if (unmatchedRows == null)
            return rows;
        for (Row row : unmatchedRows.allRows())
        {
            // Outer left rows are padded with columnCount nulls for the right side.
            rows.add(combineRow(row, null));
        }
        unmatchedRows = null;
        leftHashes = null;
        return rows;
    }

    /**
     * Returns rows.
     * <p>
     *
     * @return The list of fetched rows.
     */
    @Override
    public List<Row> getRows()
    {
        return rows;
    }

    @Override
    public RowCursor asCursor()
    {
        return this;
    }

    /**
     * Returns count of rows retrieved.
     * <p>
     *
     * @return Retrieval result count.
     */
    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    /**
     * Defines initial fields.
     * <p>
     *
     * @param session
     *            Session query to collect information (if necessary).
     * @param offset
     *            Offset.
     * @param extraColumns
     *            "Pivot-set" extra columns.
     */
    @Override
    public void open(QuerySession session, int offset, ColumnDescriptor[] extraColumns)
        throws Exception
    {
        Invariants.check(offset >= 0);
        this.session = session;

        // With no extra window, only initialRows is passed as the fetch window. With one, the
        // window is left unbounded (-1), because skipped rows must also be read.
        this.session.setFetchWindow(extraRows <= 0 ? initialRows : -1, -1);

        // The source must be open before describeColumns, which reads its columns.
        openSource();

        Invariants.check(source != null);

        columns = describeColumns(session.getResolver());
        this.extraColumns = extraColumns;
        // Offset in the record.
        this.offset = offset;
        // Column count of the cursor.
        columnCount = columns.length;

        // Bind column names.
        registerColumns();

        if (innerCursor != null)
        {
            // Use generational path of extra columns as parentColumns columns.
            int eLen = this.extraColumns == null ? 0 : this.extraColumns.length, oLen = columns.length;
            ColumnDescriptor[] allExtra = new ColumnDescriptor[eLen + oLen];
            for (int i = 0; i < eLen; ++i)
            {
                allExtra[i] = this.extraColumns[i];
            }
            for (int i = 0; i < oLen; ++i)
            {
                allExtra[eLen + i] = columns[i];
            }
            innerCursor.open(this.session, this.offset + columnCount, allExtra);
        }

        if (joinType.equals(JoinType.NONE))
        {

            operators = this.session.getOperators();
            applyAccessFilters();

            // The select count divides operators into projections, below it, and filters, from it
            // upward.
            splitIndex = this.session.getSelectCount();
            nextStage = popFirstOperator(this.session.getPostFilterOperators(), nextOperators);
            groupKey = popFirstOperator(this.session.getGroupOperators(), groupOperators);

            bindOperators(operators);
            setupOperators();
            // Lookahead holds only if every inner cursor is a hashed join.
            innerLookahead = innerCursor != null ? innerCursor.supportsLookahead() : false;
        }
        else
        {
            initHashMaps();
            // The index map is for OrderedRowBuffer and is set only for joined cursors, the ones
            // that call fetchPages.
            indexMap = this.session.getIndexMap(table, offset);
        }

        // Runs for every join type; if no join condition names this table, condition stays null
        // and every row pair matches.
        findJoinCondition();
    }

    private void openSource()
        throws Exception
    {
        // Reopening closes the old source but leaves inner cursors open.
        if (source != null)
            release(false);
        source = openCursor(session, table, hasJoinType());
        freshlyOpened = source != null;
    }

    /**
     * Search for the join condition of this table and prepare it for the session.
     */
    private void findJoinCondition()
    {
        for (QueryOperator filter : session.getOperators())
        {
            // The first join condition whose table name matches, under NameComparison, is used;
            // later ones are ignored.
            if (filter.isJoinCondition() && NameComparison.compare(filter.getTableName(), table.getName()) == 0)
            {
                condition = filter;
                filter.prepare(session);
                return;
            }
        }
    }

    /**
     * Check if join type doesn't eual JoinType.NONE
     * 
     * @return <code>true</code> if join type isn't JoinType.NONE
     */
    private boolean hasJoinType()
    {
        return !joinType.equals(JoinType.NONE);
    }

    /**
     * Describe given context source
     * 
     * @param classResolver
     * @return list of collected columns
     */
    private ColumnDescriptor[] describeColumns(SourceResolver classResolver)
        throws Exception
    {
        return describeSourceColumns(source, classResolver);
    }

    /**
     * Binds column names of the source for the session.
     */
    private void registerColumns()
        throws Exception
    {
        bindColumnNames(table, session, columns);
    }

    /**
     * Apply the session's {@link FilterSet} to the operators, if it is active.
     */
    private void applyAccessFilters()
        throws Exception
    {
        FilterSet filterSet = session.getFilterSet();
        if (filterSet == null || !filterSet.isActive())
            return;
        applyFilters(filterSet, operators);
    }

    /**
     * Binds operator's referred columns to describing table.
     * <p>
     *
     * @param operators
     *            the operators to bind.
     */
    private void bindOperators(List<QueryOperator> operators)
    {
        for (QueryOperator operator : operators)
        {
            QueryOperator curr = operator, next;
            // Binding happens on the root of each operator's parent chain.
            while ((next = curr.getParent()) != null)
            {
                curr = next;
            }
            if (curr instanceof SourceFilterOperator)
            {
                ((SourceFilterOperator) curr).bindTable(table);
            }
        }
    }

    /**
     * Sets inner table/table/cursor to operate with.
     * <p>
     *
     * @param cursor
     *            The cursor to use to compose result.
     */
    @Override
    public void setInnerCursor(JoinNode cursor)
    {
        this.innerCursor = cursor;
    }

    @Override
    public boolean advanceRows(boolean forward)
        throws Exception
    {
        this.forward = forward;

        int extra = 0;
        if (forward)
        {
            // Only forward moves reset the budget. Backward calls continue with the remaining
            // budget.
            remaining = Integer.MAX_VALUE;
            if (initialRows >= 0)
            {
                remaining = initialRows;
                if (extraRows >= 0)
                {
                    remaining += extraRows;
                    extra = extraRows;
                }
            }
        }

        List<Row> parent = fetchRows(null);
        // Drops the first extraRows fetched rows. When a batch is used up entirely it fetches
        // again without a reset, until rows remain or the source is empty.
        while (extra > 0 && parent != null && parent.size() > 0)
        {
            while (extra > 0 && parent.size() > 0)
            {
                parent.remove(0);
                --extra;
            }
            if (parent.size() > 0)
                return true;
            advanceRows(false);
        }
        return parent != null && parent.size() > 0;
    }

    @Override
    public boolean supportsLookahead()
    {
        return isHashedJoin() && (innerCursor == null || innerCursor.supportsLookahead());
    }

    @Override
    public boolean hasMoreRows(boolean forward)
        throws Exception
    {
        boolean result = false;
        if (innerCursor != null)
        {
            // A backward probe on an exhausted inner chain makes this cursor load its next page.
            // It then asks the inner chain to restart forward against it.
            if (!(result = innerCursor.hasMoreRows(forward)))
            {
                if (forward)
                    return false;
                return isHashedJoin() ? fetchPages(false) && innerCursor.hasMoreRows(true) : false;
            }
            if (!forward)
                return true;
        }
        if (!isHashedJoin())
            return result;
        // Joined cursors buffer the next pages of their source.
        return (fetchPages(forward)) || forward;
    }

    /**
     * Returns <code>true</code> if this cursor performs a join.
     * <p>
     *
     * @return Flag that defines if underlying join is a hash join.
     */
    private boolean isHashedJoin()
    {
        return joinType.equals(JoinType.INNER) || joinType.equals(JoinType.RIGHT) || joinType.equals(JoinType.LEFT)
                || joinType.equals(JoinType.FULL) || joinType.equals(JoinType.CROSS);
    }

    private boolean fetchPages(boolean forward)
        throws Exception
    {
        OrderedRowBuffer buffer = pageIterator;
        if (buffer != null)
        {
            buffer.clear();
        }
        else
        {
            buffer = new OrderedRowBuffer(indexMap, columns, extraColumns);
        }

        // While the buffer is filling, nextRow must read from the source and not from the old
        // buffer.
        pageIterator = null;

        int pages = getPageSize();
        boolean canSeek = isPagedSource();
        int remPages;
        // rewind...
        if (forward)
        {
            rewindTo(null);
            remPages = sourceCount();
        }
        else
        {
            // Backward calls continue from the current position. The tuner resizes the block from
            // the last cycle, so beginCycle must have run in an earlier forward pass.
            tuner.updateStats();
            pages = tuner.computeBlockSize();
            setPageSize(pages);
            remPages = pendingCount();
        }
        int totalPages = pages;
        tuner.beginCycle(totalPages);
        int stepCounter = pages;
        // For paged sources, each step reads the remaining count. Otherwise it reads blockSize
        // rows. A short read means the end of the source.
        while (stepCounter > 0 && (!canSeek || remPages > 0))
        {
            int rowsToFetch = canSeek ? remPages : blockSize;
            buffer.setRowLimit(buffer.count() + rowsToFetch);
            int countBefore = buffer.count();
            while (buffer.offerRow(nextRow()))
                ;
            if (buffer.count() - countBefore < rowsToFetch)
                break;
            if (--stepCounter > 0)
            {
                remPages = pendingCount();
                continue;
            }
            // A forward pass keeps reading while the block is smaller than the block size.
            if (forward && buffer.count() < blockSize)
            {
                stepCounter = pages;
                totalPages += pages;
                remPages = pendingCount();
            }
        }

        tuner.setPagesPerBlock(totalPages);
        // The page size is reset to one so that later direct reads, such as collectUnmatched, are
        // not paged in blocks.
        setPageSize(1);
        int bufferedRows = buffer.count();
        pageIterator = buffer;
        tuner.recordRows(bufferedRows);

        return bufferedRows > 0;
    }

    @Override
    public void release(boolean full)
        throws Exception
    {
        closeCursor(source);
        source = null;
        if (full && innerCursor != null)
            innerCursor.release(full);
    }

    @Override
    public int getColumnCount()
    {
        return getColumns().length;
    }

    @Override
    public ColumnDescriptor[] getColumns()
    {
        if (cachedColumns != null)
            return cachedColumns;

        List<ColumnDescriptor> result = new ArrayList<ColumnDescriptor>();
        int counter = 0;
        for (int i = 0; i < splitIndex; ++i)
        {
            QueryOperator operator = operators.get(i);
            QueryOperator[] outputs = operator.getOutputs();
            for (QueryOperator output : outputs)
            {
                ColumnDescriptor dscr = output.describeColumn(counter);
                Invariants.check(dscr != null);
                result.add(dscr);
                ++counter;
            }
        }
        // Cached on first call; operators and splitIndex must be final by then.
        cachedColumns = result.toArray(new ColumnDescriptor[counter]);
        return cachedColumns;
    }

    /**
     * Add listener for the source to get notifications from.
     * <p>
     */
    @Override
    public void addListener(SourceListener listener)
    {
        attachListener(source, listener);
        if (innerCursor != null)
            innerCursor.addListener(listener);
    }

    /**
     * Describing source using source classresolver.
     * <p>
     *
     * @param source
     *            The source.
     * @param resolver
     *            The source classresolver.
     * @return the item structure.
     */
    protected abstract ColumnDescriptor[] describeSourceColumns(T source, SourceResolver resolver)
        throws Exception;

    /**
     * Open underlying cursor to perform select.
     * <p>
     *
     * @param session
     *            Session query instance.
     * @param table
     *            Table item to perform.
     * @param keepPage
     *            <code>true</code> if the cursor takes part in a join.
     * @return The opened cursor.
     */
    protected abstract T openCursor(QuerySession session, TableRef table, boolean keepPage)
        throws Exception;

    /**
     * Closes the cursor.
     * <p>
     *
     * @param source
     *            the source.
     */
    protected abstract void closeCursor(T source)
        throws Exception;

    /**
     * Put cursor iterator on the beginning (0) pos.
     * <p>
     *
     * @param source
     *            the source.
     */
    protected abstract void rewindCursor(T source)
        throws Exception;

    /**
     * Returns count of rows supplied by paged cursor.
     * <p>
     *
     * @param source
     * @return Source collection rows count.
     */
    protected abstract int countSourceRows(T source)
        throws Exception;

    /**
     * Returns count of rows left in paged cursor.
     * <p>
     *
     * @param source
     * @return Source collection rows count.
     */
    protected abstract int countRemaining(T source)
        throws Exception;

    /**
     * Returns row.
     * <p>
     *
     * @param source
     *            The source.
     * @param row
     *            The row.
     *
     * @return Row instance.
     */
    protected abstract Row readRow(T source, Row row)
        throws Exception;

    /**
     * Attach listener to structure in source.
     * <p>
     *
     * @param source
     *            The source.
     * @param listener
     *            the listener.
     */
    protected abstract void attachListener(T source, SourceListener listener);

    /**
     * Bind columns to session source.
     * 
     * @param table
     *            source to bind.
     * @param session
     *            source classresolver.
     * @param srcColumns
     *            source' columns.
     */
    protected void bindColumnNames(TableRef table, QuerySession session, ColumnDescriptor[] srcColumns)
        throws Exception
    {
        boolean useSchema = table.getSchema() != null;
        boolean useAlias = table.getJoin() != null;
        Hashtable<String, ColumnDescriptor> renamedColumns = new Hashtable<String, ColumnDescriptor>();
        for (ColumnDescriptor srcColumn : srcColumns)
        {
            String key = null;
            if (useSchema)
            {
                key = srcColumn.getQualifiedName();
            }
            else
            {
                // Without a schema, a table joined under an alias keys its columns as
                // name::sourceName, so equal names from two sources do not collide. Keys are
                // lowercased.
                key = useAlias ? srcColumn.getName() + "::" + srcColumn.getSourceName() : srcColumn.getName();
            }
            renamedColumns.put(key.toLowerCase(), srcColumn);
        }
        List<TableRef> tableList = new ArrayList<TableRef>();
        collectJoinTables(tableList, table);
        // Aliases separation.
        session.bindColumns(useSchema, useAlias, tableList, renamedColumns, srcColumns, offset);
    }

    /**
     * Applies set of filters to operator list. Processes logical shells with leafs filters.
     * 
     * @param filters
     *            filters set.
     * @param operators
     *            list of operators to bind.
     */
    protected void applyFilters(FilterSet filters, List<QueryOperator> operators)
        throws Exception
    {
        for (QueryOperator operator : operators)
            applyFilter(filters, operator);
    }

    /**
     * Applies one filter for one operator.
     * 
     * @param filters
     *            filter.
     * @param target
     *            operator to apply to.
     */
    private void applyFilter(FilterSet filters, QueryOperator target)
        throws Exception
    {
        // Checks upstream condition for subqueries.
        if (target.getOperands() != null)
        {
            for (OperandOperator operator : target.getOperands())
                applyFilter(filters, operator);
            return;
        }
        SourceFilter filter = filters.filterFor(target);
        if (filter != null)
            target.getParent().replaceOperand((OperandOperator) target,
                    new SourceFilterOperator(new FilterExpression(filter), target.getParent(), target.getPosition()));
    }

    /**
     * Obtain join sources.
     * 
     * @param tables
     *            the list of tables.
     * @param table
     *            the table to join for.
     */
    private void collectJoinTables(List<TableRef> tables, TableRef table)
    {
        // Follows the chain of join sources; each join must refer to its joined table.
        if (table.getJoin() != null)
        {
            TableRef join = table.getJoin();
            tables.add(join);
            Invariants.require(join.getJoinSource() != null, "Nested join isn't referring joined table");
            collectJoinTables(tables, join.getJoinSource().getTable());
        }
        else
        {
            tables.add(table);
        }
    }

    /**
     * Returns the first element, or null when the source list is empty. The rest are copied into
     * target, which is cleared first.
     */
    private QueryOperator popFirstOperator(List<QueryOperator> source, List<QueryOperator> target)
    {
        target.clear();
        if (source.size() > 0)
        {
            for (int i = 1; i < source.size(); ++i)
                target.add(source.get(i));
            return source.get(0);
        }
        return null;
    }

}
