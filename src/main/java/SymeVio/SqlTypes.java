package SymeVio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * java.sql.Types helpers: a sample value of a type, and conversion of a value to a type.
 */
public final class SqlTypes {
    public enum Type {
        DECIMAL(Types.DECIMAL),
        DOUBLE(Types.DOUBLE),
        FLOAT(Types.FLOAT),
        REAL(Types.REAL);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private SqlTypes() {
    }

    /**
     * A value of the given type; character and unknown types give an empty string.
     */
    public static SqlValue createValue(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return BooleanCell.FALSE;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return new ObjectCell(0);
            case Types.BIGINT:
                return new ObjectCell(0L);
            case Types.REAL:
                return new ObjectCell(0f);
            case Types.FLOAT:
            case Types.DOUBLE:
                return new ObjectCell(0d);
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new ObjectCell(BigDecimal.ZERO);
            default:
                // Character, date and every other type not listed fall here and are treated as
                // text.
                return new ObjectCell("");
        }
    }

    /**
     * The value as text, boolean or number as the type asks; NULL and values that do not convert
     * are returned as they are.
     */
    public static SqlValue convert(SqlValue value, int type) {
        Object v = value.getValue();
        // Only the sample's class is used, to tell whether v already has the type's Java class.
        // Example: an Integer for Types.INTEGER comes back unchanged.
        Object sample = createValue(type).getValue();
        // NULL stays NULL whatever the type.
        if (v == null || sample.getClass().isInstance(v)) return value;
        if (sample instanceof String) return new ObjectCell(v.toString());
        // Any text other than "true", in any case, gives false, so "yes" and "1" both become
        // false.
        if (sample instanceof Boolean) return BooleanCell.of(Boolean.parseBoolean(v.toString().trim()));
        // Every numeric type converts to BigDecimal, not to the type's own class. A value that
        // toNumber cannot read is returned as given.
        BigDecimal number = ObjectCell.toNumber(v);
        return number == null ? value : new ObjectCell(number);
    }
}
