/*
 * Small string helpers that treat null like an empty value. The number parsers return the given
 * default for blank input and throw LdapException for malformed text.
 */
package SymeVio;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Returns true only for a non-empty run of digits; a sign or a decimal point, as in -1 or 1.5,
     * gives false.
     */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    public static String orDefault(String value, String def) {
        return isEmpty(value) ? def : value;
    }

    public static boolean toBoolean(String value, boolean def) {
        if (isEmpty(value)) return def;
        // Any text other than true, ignoring case and surrounding spaces, gives false; yes gives
        // false.
        return value.trim().equalsIgnoreCase("true");
    }

    public static int toInt(String value, int def) throws LdapException {
        // Null or whitespace-only input returns the default; otherwise the trimmed text is parsed.
        if (value == null || value.trim().length() == 0) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new LdapException("rsb:int", "Invalid integer value [" + value + "].");
        }
    }

    public static long toLong(String value, long def) throws LdapException {
        if (value == null || value.trim().length() == 0) return def;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new LdapException("rsb:long", "Invalid long value [" + value + "].");
        }
    }

    /**
     * Reads the named input of a call as an integer; a missing input gives 0.
     */
    public static int getInt(CallApi call, String input, String errCode) throws LdapException {
        String value = call.getInputValue(input);
        try {
            return toInt(value, 0);
        } catch (LdapException e) {
            // The parse error is replaced by one carrying the caller's error code and the input's
            // name.
            throw new LdapException(errCode, "The input [" + input + "] must be an integer: [" + value + "].");
        }
    }

    /**
     * The short class name of an object, as formatters and operations are named.
     */
    public static String nameOf(Object o) {
        // Null input gives null rather than an exception.
        return o == null ? null : o.getClass().getSimpleName();
    }
}
