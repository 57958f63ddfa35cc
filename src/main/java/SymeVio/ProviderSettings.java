package SymeVio;

import java.util.TreeMap;

/**
 * Named connection settings; names match without regard to case.
 */
public abstract class ProviderSettings {
    /**
     * Keys ignore case: setting "port" replaces "Port".
     */
    private TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public void setProperty(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The text of a setting; null when it is not set or is not text (an InputStream).
     */
    public String getProperty(String name) {
        Object value = values.get(name);
        // Non-text values such as streams read as null, so getBoolean falls back to its default.
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String name, boolean def) {
        return StringUtils.toBoolean(getProperty(name), def);
    }

    /**
     * Readies the settings for a connection: the numeric settings must be numbers.
     */
    public void initialize() throws LdapException {
        for (String name : new String[] { "Port", "Timeout", "Version" }) {
            String value = getProperty(name);
            // Values StringUtils.isEmpty accepts are left unchecked; others are trimmed first, so
            // ' 389 ' passes.
            if (!StringUtils.isEmpty(value) && !StringUtils.isNumeric(value.trim())) {
                throw new LdapException("connection", "The value [" + value + "] of " + name + " is not a number.");
            }
        }
    }
}
