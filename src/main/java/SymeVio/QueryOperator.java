package SymeVio;

/**
 * A node of a planned query: computes one cell from a row. The session lists projections,
 * filters, join conditions, keys and aggregates as operators; operands hang below them.
 */
public abstract class QueryOperator implements Expression {
    protected QueryOperator parent;
    protected int position;
    protected final String name;
    private OperandOperator[] operands;
    private int columnIndex = -1;

    protected QueryOperator(String name, OperandOperator... operands) {
        this.name = name;
        // An empty operand list is stored as null, so a leaf reports null from getOperands and
        // prepare skips it.
        this.operands = operands.length == 0 ? null : operands;
        // Each operand records this operator and its slot; replaceOperand uses that slot to find
        // where to write.
        for (int i = 0; i < operands.length; i++) {
            operands[i].parent = this;
            operands[i].position = i;
        }
    }

    /**
     * The java.sql.Types code of the cells this operator computes.
     */
    public abstract int getResultType();

    /**
     * The cell this operator placed in an output row, at the index set by setColumnIndex.
     */
    public SqlValue evaluateFinal(Row row) throws Exception {
        // The index stays -1 until setColumnIndex is called, and -1 is then passed to getValue as
        // is.
        return row.getValue(columnIndex);
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public boolean isJoinCondition() {
        return false;
    }

    public boolean isGroupKey() {
        return false;
    }

    public boolean isDistinctKey() {
        return false;
    }

    public boolean isAggregate() {
        return false;
    }

    /**
     * The table this operator belongs to, or null when it belongs to none.
     */
    public String getTableName() {
        return null;
    }

    /**
     * Binds the operator to the session's columns; repeated calls do no harm.
     */
    public void prepare(QuerySession session) {
        if (operands != null) {
            for (OperandOperator operand : operands) {
                operand.prepare(session);
            }
        }
    }

    public QueryOperator getParent() {
        return parent;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The operands, or null for a leaf.
     */
    public OperandOperator[] getOperands() {
        return operands;
    }

    /**
     * The slot comes from the old operand's own position, so it must be an operand of this
     * operator. The replacement's parent and position fields are not changed here.
     */
    public void replaceOperand(OperandOperator operand, OperandOperator replacement) {
        operands[operand.getPosition()] = replacement;
    }

    public QueryOperator[] getOutputs() {
        // By default an operator has exactly one output, itself.
        return new QueryOperator[] { this };
    }

    /**
     * The output column this operator gives at the index.
     */
    public ColumnDescriptor describeColumn(int index) {
        // The index is not used: every index gives this operator's single column.
        return new ColumnDescriptor(name, getResultType(), getTableName());
    }
}
