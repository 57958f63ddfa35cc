package SymeVio;

import java.sql.Types;

/**
 * COUNT(*) or COUNT(expression), folded into the buffered row of each group. accumulate names
 * the group row and column, then evaluate counts the input row into that cell.
 */
public class AggregateOperator extends QueryOperator {
    /**
     * Set by accumulate; evaluate reads it, so accumulate must be called first for each row.
     */
    private Row target;
    private int column;
    private boolean leftMode;

    /**
     * An argument counts the rows where it is not NULL; without one every row counts.
     */
    public AggregateOperator(OperandOperator argument) {
        super("COUNT", argument == null ? new OperandOperator[0] : new OperandOperator[] { argument });
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    /**
     * COUNT over no rows is 0, set by applyTo.
     */
    public boolean acceptsEmptyInput() {
        return true;
    }

    /**
     * leftMode marks the padded row made for empty input, which is not counted.
     */
    public void accumulate(Row groupRow, int column, boolean leftMode) {
        this.target = groupRow;
        this.column = column;
        this.leftMode = leftMode;
    }

    /**
     * For the first row of a group the result becomes the group's cell; later rows add to it.
     */
    @Override
    public SqlValue evaluate(Row row) throws Exception {
        // The padded row adds nothing and yields NULL, which applyTo later turns into 0.
        if (leftMode) return Cells.NULL;
        long add = getOperands() == null || getOperands()[0].evaluate(row).getValue() != null ? 1 : 0;
        // No cell at column yet means this is the group's first row, so the count starts at 0 or
        // 1.
        if (target.size() <= column) return new ObjectCell(add);
        // For example, a cell of 3 and a non-NULL argument give 4, which is written back into the
        // group row.
        SqlValue count = new ObjectCell(((Number) target.getValue(column).getValue()).longValue() + add);
        target.set(column, count);
        return count;
    }

    /**
     * Turns the NULL of a group made from no rows into 0.
     */
    public void applyTo(Row row) {
        // Only a NULL cell is replaced; a count already set stays.
        if (row.getValue(column).getValue() == null) {
            row.set(column, new ObjectCell(0L));
        }
    }

    @Override
    public int getResultType() {
        return Types.BIGINT;
    }
}
