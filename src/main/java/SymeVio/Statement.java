package SymeVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SELECT: select list (empty for '*'), DISTINCT, FROM tables in join order, WHERE,
 * GROUP BY, ORDER BY, and the '?' parameters in order of appearance.
 */
public class Statement implements OrderByClause {
    /**
     * The getters return these live lists, which the parser fills directly.
     */
    private List<SelectItem> selectItems = new ArrayList<>();
    private boolean distinct;
    private List<TableRef> tables = new ArrayList<>();
    private Criteria where;
    private List<Criteria> groupBy = new ArrayList<>();
    private List<OrderItem> orderItems = new ArrayList<>();
    /**
     * These are the same holder objects that sit in the expression tree, so setting a holder
     * changes the value the query uses.
     */
    private List<ValueHolder> parameters = new ArrayList<>();

    public List<SelectItem> getSelectItems() {
        return selectItems;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<TableRef> getTables() {
        return tables;
    }

    public Criteria getWhere() {
        return where;
    }

    public void setWhere(Criteria where) {
        this.where = where;
    }

    public List<Criteria> getGroupBy() {
        return groupBy;
    }

    @Override
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public List<ValueHolder> getParameters() {
        return parameters;
    }
}
