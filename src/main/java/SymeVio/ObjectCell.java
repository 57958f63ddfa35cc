/*
 * Wraps one plain Java value as a SqlValue, maps its class to a JDBC type code, and makes
 * compareWith, equals and hashCode agree across numbers and numeric text by converting both sides
 * through toNumber to BigDecimal.
 */
package SymeVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Objects;

/**
 * A cell holding any Java value. Two numeric values (or numeric texts) are equal when their
 * numbers are, so '5' joins and groups with 5 and 5.0.
 */
public class ObjectCell implements SqlValue {
    private final Object value;

    public ObjectCell(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int getType() {
        // Short and Byte report INTEGER; any class not listed, such as a date, reports OTHER.
        if (value == null) return Types.NULL;
        if (value instanceof String) return Types.VARCHAR;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return Types.INTEGER;
        if (value instanceof Long) return Types.BIGINT;
        if (value instanceof Double) return Types.DOUBLE;
        if (value instanceof Float) return Types.REAL;
        if (value instanceof BigDecimal) return Types.DECIMAL;
        if (value instanceof Boolean) return Types.BOOLEAN;
        return Types.OTHER;
    }

    @Override
    public int compareWith(SqlValue other) {
        Object o = other == null ? null : other.getValue();
        if (value == null || o == null) {
            // Null sorts before any value, and two nulls compare equal.
            return value == null ? (o == null ? 0 : -1) : 1;
        }
        BigDecimal a = toNumber(value);
        BigDecimal b = toNumber(o);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        // When either side is not numeric, the strings are compared case-sensitively: 5 against
        // "abc" compares "5" with "abc".
        return value.toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SqlValue)) return false;
        Object o = ((SqlValue) other).getValue();
        BigDecimal a = toNumber(value);
        BigDecimal b = toNumber(o);
        return a != null && b != null ? a.compareTo(b) == 0 : Objects.equals(value, o);
    }

    @Override
    public int hashCode() {
        BigDecimal a = toNumber(value);
        // Trailing zeros are stripped because BigDecimal's hash depends on scale; 5.0 and 5 then
        // hash alike, as equals requires.
        return a != null ? a.stripTrailingZeros().hashCode() : Objects.hashCode(value);
    }

    /**
     * The value as a number, or null when it is neither a number nor numeric text.
     */
    static BigDecimal toNumber(Object v) {
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof Number || v instanceof String) {
            try {
                // Trimming lets " 7 " count as 7; a Double NaN or infinity gives text that
                // BigDecimal rejects, so it counts as non-numeric.
                return new BigDecimal(v.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
