package SymeVio;

import java.util.List;

/**
 * The ORDER BY part of a query.
 */
public interface OrderByClause {
    /**
     * Items in written order; earlier items take precedence when sorting.
     */
    List<OrderItem> getOrderItems();
}
