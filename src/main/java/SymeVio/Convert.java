package SymeVio;

import java.math.BigDecimal;

/**
 * Value conversions for function arguments; a null value gives the default.
 */
public final class Convert {
    private Convert() {
    }

    public static String asString(Object value, String def) {
        return value == null ? def : value.toString();
    }

    /**
     * Throws NumberFormatException or ArithmeticException when the value is not an integer.
     */
    public static int asInt(Object value, int def) {
        // Accepts "42", " 4.0 " and "1e2" (100). "4.5" and values outside the int range throw
        // ArithmeticException.
        return value == null ? def : new BigDecimal(value.toString().trim()).intValueExact();
    }

    /**
     * Gives the default also when the value is not a number.
     */
    public static double asDouble(Object value, double def) {
        // Numbers convert directly, with no round trip through text.
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return value == null ? def : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
