/*
 * Executes one parsed SELECT over LDAP data held in memory. Each table is read whole through the
 * reader first; then the select list, hidden ORDER BY columns, a GROUP BY or DISTINCT key, the
 * WHERE remainder and the ON conditions become one flat operator list for a QuerySession. One
 * TableCursor per table is chained outer to inner, and the first cursor drives fetching. The
 * collected rows are sorted and cut back to the shown columns.
 */
package SymeVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Runs a parsed SELECT: reads each table's rows, plans the operators and drives them through a
 * chain of join cursors.
 */
public final class QueryEngine {
    /** Rows returned per cursor fetch. */
    private static final int FETCH_ROWS = 1000;

    private QueryEngine() {
    }

    /**
     * Any failure other than LdapException comes back as an LdapException in category Query,
     * carrying the message, or the exception's toString when the message is null.
     */
    public static QueryResult execute(Statement st, LdapTableReader reader) throws LdapException {
        List<TableRef> tables = st.getTables();
        List<TableMetadata> metadata = new ArrayList<>();
        List<List<Object[]>> tableRows = new ArrayList<>();
        Criteria where = st.getWhere();
        for (TableRef table : tables) {
            TableMetadata md = TableMetadata.forTable(table.getName());
            metadata.add(md);
            if (tables.size() == 1) {
                // With one table the builder turns the statement into an LDAP filter and sort
                // attributes, so the directory does the filtering and sorting, and where keeps
                // only what the filter could not express.
                LdapSearchBuilder builder = new LdapSearchBuilder(st, md, Operation.SELECT);
                builder.buildFilter();
                tableRows.add(reader.read(md, builder.getFilter(), builder.getSortAttributes()));
                where = notCarried(where, builder);
            } else {
                // Joined tables ignore WHERE at read time: the table's other:objectClass property,
                // or its table name when that is empty, selects every entry of the class, such as
                // (objectClass=Users), with no sort.
                String objectClass = md.getProperty(0, "other:objectClass");
                objectClass = StringUtils.isEmpty(objectClass) ? md.getTableName(0) : objectClass;
                tableRows.add(reader.read(md, "(objectClass=" + objectClass + ")", ""));
            }
        }

        List<QueryOperator> operators = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Criteria> outputs = new ArrayList<>();
        boolean aggregate = false;
        // No select items means every column of every table in table order, each qualified by
        // alias or name so same-named columns of joined tables stay distinct; a null label later
        // falls back to the column name.
        if (st.getSelectItems().isEmpty()) {
            for (int t = 0; t < tables.size(); t++) {
                for (ColumnInfo column : metadata.get(t).getColumns()) {
                    outputs.add(new ColumnExpression(sourceName(tables.get(t)), column.getName()));
                    labels.add(null);
                }
            }
        } else {
            for (SelectItem item : st.getSelectItems()) {
                outputs.add(item.getExpression());
                labels.add(item.getAlias());
            }
        }
        for (Criteria output : outputs) {
            // COUNT becomes an AggregateOperator over its first argument, or over null for
            // COUNT(); it must be a whole select item, since a COUNT nested in another expression
            // reaches function() and fails. Setting aggregate keeps DISTINCT from adding a key
            // below.
            if (output instanceof FunctionExpression && ((FunctionExpression) output).getName().equalsIgnoreCase("COUNT")) {
                List<Criteria> args = ((FunctionExpression) output).getArguments();
                operators.add(new AggregateOperator(args.isEmpty() ? null : operand(args.get(0))));
                aggregate = true;
            } else {
                operators.add(operand(output));
            }
        }
        // With joins the rows are sorted here: an ORDER BY column that names no select alias
        // follows the select list as a column that the result does not show.
        int shown = operators.size();
        // This comparator calls every pair equal, so when no item adds a key the stable sort keeps
        // fetch order.
        Comparator<Object[]> byOrder = (a, b) -> 0;
        for (OrderItem item : st.getOrderItems()) {
            // Only joins sort here, and only on plain columns; a single table's ORDER BY went into
            // the LDAP search, and other expressions add no key.
            if (tables.size() > 1 && item.getExpression() instanceof ColumnExpression) {
                ColumnExpression column = (ColumnExpression) item.getExpression();
                int index = -1;
                for (int l = 0; l < shown; l++) {
                    // An unqualified name is matched case-insensitively against the select
                    // aliases; the loop does not stop, so the last matching alias wins. SELECT cn
                    // AS n ... ORDER BY n sorts on output 0.
                    if (column.getTableName() == null && column.getColumnName().equalsIgnoreCase(labels.get(l))) index = l;
                }
                if (index < 0) {
                    // With no alias matched, the column is appended as a hidden output past shown,
                    // which the final copyOf removes.
                    index = operators.size();
                    operators.add(operand(column));
                }
                int i = index;
                // Values compare through ObjectCell, so nulls come first and numeric text sorts as
                // numbers ('10' after '9'); Desc reverses the key, and thenComparing breaks ties
                // by the next item.
                Comparator<Object[]> key = (a, b) -> new ObjectCell(a[i]).compareWith(new ObjectCell(b[i]));
                byOrder = byOrder.thenComparing(item.getDirection() == SortDirection.Desc ? key.reversed() : key);
            }
        }
        // selectCount marks where the output columns end, hidden sort columns included; the key
        // and the conditions are appended after it.
        int selectCount = operators.size();

        // Filters are evaluated from the end of the list, so the key, placed first, is computed
        // only for rows that pass them.
        if (!st.getGroupBy().isEmpty() || st.isDistinct() && !aggregate) {
            // DISTINCT keys on the select list's expressions, not on the hidden sort columns.
            List<Criteria> keys = st.getGroupBy().isEmpty() ? outputs : st.getGroupBy();
            OperandOperator[] parts = new OperandOperator[keys.size()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = operand(keys.get(i));
            }
            // The flag tells the key whether it groups or only removes duplicates, and gives it
            // the name GROUP BY or DISTINCT.
            operators.add(new KeyOperator(!st.getGroupBy().isEmpty(), parts));
        }
        // where is null when the statement had none, or when the LDAP filter carried all of it.
        if (where != null) {
            operators.add(condition(where));
        }
        for (TableRef table : tables) {
            if (table.getJoinCondition() != null) {
                ConditionOperator condition = condition(table.getJoinCondition());
                // Each ON condition is tagged with its table's alias or name, the same name its
                // cursor gets, so isJoinCondition and getTableName report which join it belongs
                // to.
                condition.joinTable = sourceName(table);
                operators.add(condition);
            }
        }

        TableCursor first = null;
        TableCursor last = null;
        // Starts at 1 and grows to the largest inner table plus one: inner tables of 40 and 10
        // rows give 41, and the first table's rows don't count.
        int blockSize = 1;
        for (int t = 0; t < tables.size(); t++) {
            // Cursors find their ON condition by table name, so a table read twice (Group g JOIN
            // Group h) is named by its alias.
            TableRef table = new TableRef(sourceName(tables.get(t)), tables.get(t).getSchema(), tables.get(t).getAlias());
            // The first table never joins, whatever join type its reference carries.
            JoinType joinType = t == 0 ? JoinType.NONE : tables.get(t).getJoinType();
            table.setJoin(joinType, tables.get(t).getJoinCondition());
            TableCursor cursor = new TableCursor(table, joinType, metadata.get(t), tableRows.get(t));
            if (last == null) {
                first = cursor;
            } else {
                // Each cursor becomes the inner cursor of the one before it, so A JOIN B JOIN C
                // nests as A, then B, then C.
                last.setInnerCursor(cursor);
                blockSize = Math.max(blockSize, tableRows.get(t).size() + 1);
            }
            last = cursor;
        }

        // The one session holds the whole operator list and selectCount, and it is passed to the
        // first cursor's open.
        QuerySession session = new QuerySession(operators, selectCount);
        try {
            // One block holds all rows of every joined table, so each is read once.
            first.setLimits(-1, -1, FETCH_ROWS, blockSize);
            first.open(session, 0, null);
            session.checkColumns();
            // The first shown column descriptors name and type the visible columns; a select item
            // without an alias is labelled with its column name.
            ColumnDescriptor[] columns = first.getColumns();
            String[] names = new String[shown];
            String[] columnLabels = new String[shown];
            int[] types = new int[shown];
            for (int i = 0; i < shown; i++) {
                names[i] = columns[i].getName();
                columnLabels[i] = labels.get(i) != null ? labels.get(i) : names[i];
                types[i] = columns[i].getDataType();
            }
            QueryResult result = new QueryResult(names, columnLabels, types);
            // advanceRows(true) fetches the first batch and false each later one, until it reports
            // no more rows; each row's cells are unwrapped to plain values, hidden sort columns
            // included.
            for (boolean more = first.advanceRows(true); more; more = first.advanceRows(false)) {
                for (Row row : first.getRows()) {
                    Object[] values = new Object[row.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = row.getValue(i).getValue();
                    }
                    result.rows.add(values);
                }
            }
            // Sorting comes before trimming because the hidden sort columns are still present;
            // List.sort is stable, so rows with equal keys keep fetch order.
            result.rows.sort(byOrder);
            // Cuts each row to the shown values: with two shown and one hidden sort column, three
            // values become two.
            result.rows.replaceAll(values -> Arrays.copyOf(values, shown));
            first.release(true);
            return result;
        } catch (LdapException e) {
            throw e;
        } catch (Exception e) {
            throw new LdapException("Query", e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * The part of a WHERE condition that the LDAP filter did not carry, or null.
     */
    private static Criteria notCarried(Criteria criteria, LdapSearchBuilder builder) {
        // The filter carried the whole criterion, so nothing is left to check. An AND is split so
        // that a carried side drops out: in a AND b with only a carried, the result is b. Any
        // other node that was not carried is kept whole.
        if (criteria == null || builder.isCarried(criteria)) return null;
        if (criteria instanceof CompositeCriteria && ((CompositeCriteria) criteria).getOperator() == LogicOperator.And) {
            Criteria left = notCarried(((CompositeCriteria) criteria).getLeft(), builder);
            Criteria right = notCarried(((CompositeCriteria) criteria).getRight(), builder);
            // When neither side drops, the original AND is returned whole, including any carried
            // parts nested deeper.
            return left == null ? right : right == null ? left : criteria;
        }
        return criteria;
    }

    private static String sourceName(TableRef table) {
        // An alias takes precedence; the same rule names the select-star columns, the cursors and
        // the ON tags, so these names match each other.
        return table.getAlias() != null ? table.getAlias() : table.getName();
    }

    /**
     * Columns, literals and calls map directly, with call arguments built recursively; anything
     * else must be a condition, so a comparison in the select list yields a BOOLEAN column.
     */
    private static OperandOperator operand(Criteria criteria) throws LdapException {
        if (criteria instanceof ColumnExpression) {
            return new ColumnOperator(((ColumnExpression) criteria).getTableName(), ((ColumnExpression) criteria).getColumnName());
        }
        if (criteria instanceof ValueExpression) {
            return new ValueOperator(((ValueExpression) criteria).getValue());
        }
        if (criteria instanceof FunctionExpression) {
            FunctionExpression call = (FunctionExpression) criteria;
            List<Criteria> args = call.getArguments();
            OperandOperator[] operands = new OperandOperator[args.size()];
            for (int i = 0; i < operands.length; i++) {
                operands[i] = operand(args.get(i));
            }
            return new FunctionOperator(function(call.getName()), operands);
        }
        return condition(criteria);
    }

    private static SqlFunction function(String name) throws LdapException {
        // Names match without regard to case, so abs and ABS are the same; COUNT lands here only
        // when it is nested in another expression or used outside the select list.
        switch (name.toUpperCase()) {
            case "ABS":
                return new AbsFunction();
            case "NEGATE":
                return new NegateFunction();
            case "STUFF":
                return new StuffFunction();
            case "COUNT":
                throw ErrorFactory.create("Query Validation", ErrorFactory.localize("COUNT is allowed only as a column of the select list."));
            default:
                throw ErrorFactory.create("Query Validation", ErrorFactory.localize("Unknown function [{0}]."), name);
        }
    }

    private static ConditionOperator condition(Criteria criteria) throws LdapException {
        if (criteria instanceof ComparisonCriteria) {
            ComparisonCriteria c = (ComparisonCriteria) criteria;
            // A comparison's sides may be any operand, but AND and OR sides go through condition,
            // so both must themselves be conditions.
            return new ConditionOperator(c.getOperator(), null, operand(c.getLeft()), operand(c.getRight()));
        }
        if (criteria instanceof CompositeCriteria) {
            CompositeCriteria c = (CompositeCriteria) criteria;
            return new ConditionOperator(null, c.getOperator(), condition(c.getLeft()), condition(c.getRight()));
        }
        throw ErrorFactory.create("Query Validation", ErrorFactory.localize("A condition was expected."));
    }

    /**
     * A column of the joined row, found through the session's bound columns.
     */
    static class ColumnOperator extends OperandOperator {
        private final String table;
        private int index = -1;
        private ColumnDescriptor column;

        ColumnOperator(String table, String name) {
            super(name);
            this.table = table;
        }

        @Override
        public void prepare(QuerySession session) {
            // Binding happens once, and later prepare calls keep the first result; index stays -1
            // until then, and column stays null when findColumn returns a negative index.
            if (column == null) {
                index = session.findColumn(table, name);
                column = index < 0 ? null : session.getColumn(index);
            }
        }

        @Override
        public SqlValue evaluate(Row row) {
            return row.getValue(index);
        }

        @Override
        public int getResultType() {
            return column.getDataType();
        }

        @Override
        public String getTableName() {
            return column.getSourceName();
        }

        @Override
        public ColumnDescriptor describeColumn(int index) {
            return column;
        }
    }

    /**
     * A literal or a bound '?' parameter.
     */
    static class ValueOperator extends OperandOperator {
        private final ValueHolder value;

        ValueOperator(ValueHolder value) {
            super(value.asString("NULL"));
            this.value = value;
        }

        @Override
        public SqlValue evaluate(Row row) {
            // The holder's value is read on every evaluation and wrapped in a new ObjectCell, so
            // numeric text compares as a number.
            return new ObjectCell(value.getValue());
        }

        @Override
        public int getResultType() {
            return new ObjectCell(value.getValue()).getType();
        }
    }

    /**
     * A scalar function over its operands' values.
     */
    static class FunctionOperator extends OperandOperator {
        private final SqlFunction function;

        FunctionOperator(SqlFunction function, OperandOperator... operands) {
            super(function.getName(), operands);
            this.function = function;
        }

        @Override
        public SqlValue evaluate(Row row) throws Exception {
            OperandOperator[] operands = getOperands();
            // A function with no operands gets an empty argument array; each operand is evaluated
            // against the same row and unwrapped to its plain value.
            Object[] args = new Object[operands == null ? 0 : operands.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = operands[i].evaluate(row).getValue();
            }
            return new ObjectCell(function.evaluate(args));
        }

        /**
         * A function whose type follows its argument (-99) takes the first operand's type.
         */
        @Override
        public int getResultType() {
            // If the function reports -99 and its first operand is a DOUBLE column, the result is
            // DOUBLE; with no operands the function's own code is returned, even when it is -99.
            return function.getResultType() == -99 && getOperands() != null ? getOperands()[0].getResultType() : function.getResultType();
        }
    }

    /**
     * A comparison or an AND/OR of conditions; a comparison with NULL is FALSE. When joinTable is
     * set it is the ON condition of that table.
     */
    static class ConditionOperator extends OperandOperator {
        private final ComparisonOperator comparison;
        private final LogicOperator logic;
        private String joinTable;

        ConditionOperator(ComparisonOperator comparison, LogicOperator logic, OperandOperator left, OperandOperator right) {
            // condition() builds this node with either a comparison or a logic operator, and that
            // one gives the node its name.
            super(comparison != null ? comparison.name() : logic.name(), left, right);
            this.comparison = comparison;
            this.logic = logic;
        }

        @Override
        public boolean isJoinCondition() {
            return joinTable != null;
        }

        @Override
        public String getTableName() {
            return joinTable;
        }

        @Override
        public SqlValue evaluate(Row row) throws Exception {
            OperandOperator[] operands = getOperands();
            SqlValue left = operands[0].evaluate(row);
            // AND reads the right side only after a TRUE left, and OR only after a left that is
            // not TRUE; anything but TRUE counts as false, so the result is always TRUE or FALSE.
            if (logic != null) {
                boolean value = BooleanCell.TRUE.equals(left);
                if (value == (logic == LogicOperator.And)) {
                    value = BooleanCell.TRUE.equals(operands[1].evaluate(row));
                }
                return BooleanCell.of(value);
            }
            SqlValue right = operands[1].evaluate(row);
            // A NULL on either side makes any comparison FALSE, even NOT_EQUAL: NULL <> 'x' is
            // FALSE.
            if (left.getValue() == null || right.getValue() == null) return BooleanCell.FALSE;
            if (comparison == ComparisonOperator.LIKE) {
                // LIKE works on the string forms of both values, so a number matches as its text.
                return BooleanCell.of(like(left.getValue().toString(), right.getValue().toString()));
            }
            // Strings are lowercased first, then compared by the left value's compareWith; for
            // ObjectCell numeric text compares as a number, so '10' > '9' is TRUE.
            int c = text(left).compareWith(text(right));
            switch (comparison) {
                case EQUAL:
                    return BooleanCell.of(c == 0);
                case NOT_EQUAL:
                    return BooleanCell.of(c != 0);
                case BIGGER:
                    return BooleanCell.of(c > 0);
                case SMALLER:
                    return BooleanCell.of(c < 0);
                case BIGGER_EQUAL:
                    return BooleanCell.of(c >= 0);
                default:
                    // Any comparison not listed above is evaluated as <=.
                    return BooleanCell.of(c <= 0);
            }
        }

        /**
         * Text compares without regard to case, as the directory compares it.
         */
        private static SqlValue text(SqlValue value) {
            // Locale.ROOT keeps the lowercasing independent of the default locale.
            return value.getValue() instanceof String ? new ObjectCell(((String) value.getValue()).toLowerCase(Locale.ROOT)) : value;
        }

        /**
         * SQL LIKE: % matches any run of characters, _ one character; case is ignored.
         */
        private static boolean like(String text, String pattern) {
            StringBuilder regex = new StringBuilder();
            for (char ch : pattern.toCharArray()) {
                // Each literal character is quoted so regex symbols match themselves: "a.b%"
                // matches "a.bc" but not "axbc"; there is no escape character, so % and _ are
                // always wildcards.
                regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            }
            // DOTALL lets % span line breaks, UNICODE_CASE extends case folding beyond ASCII, and
            // matches() requires the whole text to match.
            return Pattern.compile(regex.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).matches();
        }

        @Override
        public int getResultType() {
            return Types.BOOLEAN;
        }
    }

    /**
     * The GROUP BY or DISTINCT key of a row.
     */
    static class KeyOperator extends OperandOperator {
        private final boolean group;

        KeyOperator(boolean group, OperandOperator... parts) {
            super(group ? "GROUP BY" : "DISTINCT", parts);
            // group decides both the key's name and which one of isGroupKey and isDistinctKey
            // returns true.
            this.group = group;
        }

        @Override
        public boolean isGroupKey() {
            return group;
        }

        @Override
        public boolean isDistinctKey() {
            return !group;
        }

        @Override
        public SqlValue evaluate(Row row) throws Exception {
            // The parts are evaluated in key order against the row and held together in one
            // KeyCell.
            List<SqlValue> parts = new ArrayList<>();
            for (OperandOperator part : getOperands()) {
                parts.add(part.evaluate(row));
            }
            return new KeyCell(parts);
        }

        @Override
        public int getResultType() {
            return Types.OTHER;
        }
    }

    /**
     * A cursor over the rows read from one LDAP table; each open restarts the same rows.
     */
    static class TableCursor extends AbstractJoinCursor<ListIterator<Object[]>> {
        private final List<Object[]> rows;
        private final ColumnDescriptor[] columns;

        TableCursor(TableRef table, JoinType joinType, TableMetadata metadata, List<Object[]> rows) {
            super(table, joinType);
            this.rows = rows;
            ColumnInfo[] infos = metadata.getColumns();
            columns = new ColumnDescriptor[infos.length];
            for (int i = 0; i < infos.length; i++) {
                // Columns are described once, each tagged with the table's alias or name so that
                // qualified column operators can find them.
                columns[i] = new ColumnDescriptor(infos[i].getName(), infos[i].getDataType(), sourceName(table));
            }
        }

        @Override
        protected ColumnDescriptor[] describeSourceColumns(ListIterator<Object[]> source, SourceResolver resolver) {
            return columns;
        }

        @Override
        protected ListIterator<Object[]> openCursor(QuerySession session, TableRef table, boolean keepPage) {
            return rows.listIterator();
        }

        /**
         * The rows stay in memory for the next open; an iterator holds nothing to release.
         */
        @Override
        protected void closeCursor(ListIterator<Object[]> source) {
        }

        @Override
        protected void rewindCursor(ListIterator<Object[]> source) {
            while (source.hasPrevious()) {
                source.previous();
            }
        }

        @Override
        protected int countSourceRows(ListIterator<Object[]> source) {
            return rows.size();
        }

        @Override
        protected int countRemaining(ListIterator<Object[]> source) {
            // This counts the rows not yet read: 10 rows with nextIndex 4 leaves 6.
            return rows.size() - source.nextIndex();
        }

        @Override
        protected Row readRow(ListIterator<Object[]> source, Row row) {
            // null marks the end of the rows; otherwise each value is appended to the row passed
            // in as a cell, with null values as Cells.NULL.
            if (!source.hasNext()) return null;
            for (Object value : source.next()) {
                row.addCell(value == null ? Cells.NULL : new ObjectCell(value));
            }
            return row;
        }

        /**
         * In-memory rows raise no source events.
         */
        @Override
        protected void attachListener(ListIterator<Object[]> source, SourceListener listener) {
        }
    }
}
