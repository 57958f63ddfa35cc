package SymeVio;

/**
 * A single-value formatter whose value hook is named format(value, params).
 */
public abstract class AttributeFormatter extends BaseFormatter implements FormatterFunction {
    @Override
    public String formatValue(String attr, String[] args) throws LdapException {
        // Resolves to the one-value format from FormatterFunction, not the array form in
        // BaseFormatter.
        return format(attr, args);
    }
}
