package SymeVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * A planned query as the join cursors read it: the operators (projections first, then filters,
 * join conditions and the key), and the columns the cursors bound, by absolute row index.
 */
public class QuerySession {
    private final List<QueryOperator> operators;
    private final int selectCount;
    /**
     * columns, tableNames and owners are parallel lists indexed by absolute row position.
     * Positions not yet bound hold null in all three.
     */
    private final List<ColumnDescriptor> columns = new ArrayList<>();
    private final List<Set<String>> tableNames = new ArrayList<>();
    private final List<TableRef> owners = new ArrayList<>();
    private String columnError;

    public QuerySession(List<QueryOperator> operators, int selectCount) {
        this.operators = operators;
        this.selectCount = selectCount;
    }

    /**
     * The LDAP search is not cut to a window: local filters and joins need every row.
     */
    public void setFetchWindow(int maxRows, int skipRows) {
    }

    /**
     * No resolver: sources are LDAP tables whose columns come from their scripts.
     */
    public SourceResolver getResolver() {
        return null;
    }

    public List<QueryOperator> getOperators() {
        return operators;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * HAVING and grouped post-stages are not planned.
     */
    public List<QueryOperator> getPostFilterOperators() {
        return Collections.emptyList();
    }

    public List<QueryOperator> getGroupOperators() {
        return Collections.emptyList();
    }

    /**
     * No access filters apply to LDAP tables.
     */
    public FilterSet getFilterSet() {
        return null;
    }

    /**
     * Records a table's columns at offset onwards, under the names and aliases of the tables
     * listed.
     */
    public void bindColumns(boolean useSchema, boolean useAlias, List<TableRef> tables, Hashtable<String, ColumnDescriptor> renamed,
                            ColumnDescriptor[] srcColumns, int offset) {
        // The names a column can be qualified with: table name, alias and schema.name, all
        // lower-cased. For example, schema dir, table Users and alias u give {users, u,
        // dir.users}.
        Set<String> names = new HashSet<>();
        for (TableRef table : tables) {
            names.add(table.getName().toLowerCase());
            if (table.getAlias() != null) names.add(table.getAlias().toLowerCase());
            if (table.getSchema() != null) names.add((table.getSchema() + "." + table.getName()).toLowerCase());
        }
        for (int i = 0; i < srcColumns.length; i++) {
            // Pads all three lists so that offset + i is a valid index. For example, offset 3 on
            // empty lists adds slots 0 to 3.
            while (columns.size() <= offset + i) {
                columns.add(null);
                tableNames.add(null);
                owners.add(null);
            }
            columns.set(offset + i, srcColumns[i]);
            // All columns of this call share one name set.
            tableNames.set(offset + i, names);
            // The owner is the first table listed. getIndexMap compares owners to a TableRef by
            // identity.
            owners.set(offset + i, tables.get(0));
        }
    }

    /**
     * The absolute index of a column, or -1 when no bound column or several match; the first
     * such problem is kept for checkColumns.
     */
    public int findColumn(String table, String name) {
        int found = -1;
        for (int i = 0; i < columns.size(); i++) {
            // Names match case-insensitively, and a null table matches a column of any table.
            if (columns.get(i).getName().equalsIgnoreCase(name)
                    && (table == null || tableNames.get(i).contains(table.toLowerCase()))) {
                // A second match ends the search at once and returns -1.
                if (found >= 0) {
                    return fail("Ambiguous column [{0}] in query; qualify it with its table.", table, name);
                }
                found = i;
            }
        }
        return found >= 0 ? found : fail("Unrecognized column [{0}] in query.", table, name);
    }

    private int fail(String message, String table, String name) {
        if (columnError == null) {
            // Only the first problem is kept. For example, an unknown u.mail gives "Unrecognized
            // column [u.mail] in query.".
            columnError = java.text.MessageFormat.format(message, table == null ? name : table + "." + name);
        }
        return -1;
    }

    public ColumnDescriptor getColumn(int index) {
        return columns.get(index);
    }

    /**
     * Throws the first column that findColumn could not resolve.
     */
    public void checkColumns() throws LdapException {
        if (columnError != null) {
            throw ErrorFactory.create("Query Validation", columnError);
        }
    }

    /**
     * The hash-join index of a joined table: each column of the table that its ON condition
     * equates (under AND) to a column of an earlier table, with that column's expression. Null
     * when there is none.
     */
    public TreeMap<ColumnRef, ExpressionList> getIndexMap(TableRef table, int offset) {
        TreeMap<ColumnRef, ExpressionList> map = new TreeMap<>();
        addEqualities(table, table.getJoinCondition(), offset, map);
        // Null rather than an empty map when no equality qualifies.
        return map.isEmpty() ? null : map;
    }

    private void addEqualities(TableRef table, Criteria criteria, int offset, TreeMap<ColumnRef, ExpressionList> map) {
        // Only AND nodes are searched. An OR node and everything below it add nothing.
        if (criteria instanceof CompositeCriteria && ((CompositeCriteria) criteria).getOperator() == LogicOperator.And) {
            addEqualities(table, ((CompositeCriteria) criteria).getLeft(), offset, map);
            addEqualities(table, ((CompositeCriteria) criteria).getRight(), offset, map);
        } else if (criteria instanceof ComparisonCriteria && ((ComparisonCriteria) criteria).getOperator() == ComparisonOperator.EQUAL
                && ((ComparisonCriteria) criteria).getLeft() instanceof ColumnExpression
                && ((ComparisonCriteria) criteria).getRight() instanceof ColumnExpression) {
            ColumnExpression a = (ColumnExpression) ((ComparisonCriteria) criteria).getLeft();
            ColumnExpression b = (ColumnExpression) ((ComparisonCriteria) criteria).getRight();
            int ia = findColumn(a.getTableName(), a.getColumnName());
            int ib = findColumn(b.getTableName(), b.getColumnName());
            // An unresolved side drops this equality; findColumn has already recorded the error
            // for checkColumns.
            if (ia < 0 || ib < 0) return;
            // One side must belong to the joined table and the other to an earlier table, meaning
            // an index below offset. The key is relative to the table's first column. For example,
            // offset 5 and index 7 give ColumnRef(2). Equalities within one table are ignored.
            if (owners.get(ia) == table && ib < offset) {
                addEquality(ia - offset, b, map);
            } else if (owners.get(ib) == table && ia < offset) {
                addEquality(ib - offset, a, map);
            }
        }
    }

    private void addEquality(int index, ColumnExpression other, TreeMap<ColumnRef, ExpressionList> map) {
        QueryEngine.ColumnOperator expression = new QueryEngine.ColumnOperator(other.getTableName(), other.getColumnName());
        // Bound against this session, so the expression reads the earlier table's column from the
        // combined row.
        expression.prepare(this);
        // Several equalities on the same column collect in one ExpressionList.
        map.computeIfAbsent(new ColumnRef(index), k -> new ExpressionList()).add(expression);
    }
}
