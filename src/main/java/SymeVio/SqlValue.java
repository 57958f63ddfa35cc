package SymeVio;

/**
 * A cell of a row: a value with its java.sql.Types code, compared with SQL rules.
 */
public interface SqlValue {
    int getType();

    Object getValue();

    /**
     * Numbers (and numeric text) compare by value, other values as text; null sorts first.
     */
    int compareWith(SqlValue other);
}
