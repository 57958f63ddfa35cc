package SymeVio;

/**
 * A formatter that formats one attribute value: the first value, or null when there is none.
 */
public abstract class BaseFormatter implements Formatter {
    public abstract String formatValue(String attr, String[] args) throws LdapException;

    @Override
    public String format(String[] attrs, String[] args) throws LdapException {
        // A null or empty array passes null. Values after the first are ignored.
        return formatValue(attrs == null || attrs.length == 0 ? null : attrs[0], args);
    }
}
