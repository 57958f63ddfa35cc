package SymeVio;

import java.util.List;

/**
 * One table node of a left-deep join chain; each node joins the rows of the nodes before it.
 */
public interface JoinNode {
    /**
     * parentRows are the rows joined so far; the result joins them with this node's rows.
     */
    List<Row> fetchRows(List<Row> parentRows) throws Exception;

    void setLimits(int maxInitial, int maxExtra, int min, int maxInOneFetch);

    boolean hasMoreRows(boolean forward) throws Exception;

    List<Row> drainRows() throws Exception;

    Row padRow(Row row) throws Exception;

    void open(QuerySession session, int offset, ColumnDescriptor[] extraColumns) throws Exception;

    boolean supportsLookahead();

    void release(boolean full) throws Exception;

    void addListener(SourceListener listener);

    void setInnerCursor(JoinNode cursor);

    RowCursor asCursor();
}
