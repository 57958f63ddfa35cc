/*
 * An operand node whose value comes from an access filter evaluated on the current row. It reports
 * the name of the table bound to it.
 */
package SymeVio;

import java.sql.Types;

/**
 * An operand replaced by an access filter, bound to the table that the cursor reads.
 */
public class SourceFilterOperator extends OperandOperator {
    private final FilterExpression filter;
    private TableRef table;

    public SourceFilterOperator(FilterExpression filter, QueryOperator parent, int position) {
        super("FILTER");
        this.filter = filter;
        this.parent = parent;
        this.position = position;
    }

    public void bindTable(TableRef table) {
        this.table = table;
    }

    @Override
    public String getTableName() {
        // Null until bindTable has been called.
        return table == null ? null : table.getName();
    }

    @Override
    public SqlValue evaluate(Row row) throws Exception {
        return filter.evaluate(row);
    }

    @Override
    public int getResultType() {
        // The type is OTHER whatever the filter returns.
        return Types.OTHER;
    }
}
