package SymeVio;

/**
 * A table of the FROM clause: its name, optional schema and alias, how it joins the tables
 * before it and the ON condition of that join.
 */
public class TableRef {
    private String name;
    private String schema;
    private String alias;
    /**
     * A table never given a join keeps NONE and counts as the first table of FROM, so getJoin
     * returns null for it.
     */
    private JoinType joinType = JoinType.NONE;
    private Criteria joinCondition;

    public TableRef(String name, String schema, String alias) {
        this.name = name;
        this.schema = schema;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public String getAlias() {
        return alias;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public Criteria getJoinCondition() {
        return joinCondition;
    }

    public void setJoin(JoinType joinType, Criteria joinCondition) {
        this.joinType = joinType;
        this.joinCondition = joinCondition;
    }

    /**
     * The join clause that reads this table, or null for the first table of FROM. A table
     * joined onto earlier ones is its own join clause.
     */
    public TableRef getJoin() {
        // Returns the table itself rather than a separate clause, so join type and condition are
        // read straight off it.
        return joinType == JoinType.NONE ? null : this;
    }

    /**
     * What the join clause reads: this table, without the join.
     */
    public JoinSource getJoinSource() {
        // The fresh copy keeps name, schema and alias but has join type NONE and no condition.
        return new JoinSource(new TableRef(name, schema, alias));
    }

    /**
     * The table read by a join clause.
     */
    public static class JoinSource {
        private final TableRef table;

        JoinSource(TableRef table) {
            this.table = table;
        }

        public TableRef getTable() {
            return table;
        }
    }
}
