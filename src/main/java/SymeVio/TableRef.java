package SymeVio;

/**
 * A table of the FROM clause: its name, optional schema and alias, how it joins the tables
 * before it and the ON condition of that join.
 */
public class TableRef {
    private String name;
    private String schema;
    private String alias;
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
}
