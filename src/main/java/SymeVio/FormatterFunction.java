package SymeVio;

/**
 * A formatter called on a single value with its parameters.
 */
public interface FormatterFunction extends Formatter {
    String format(String value, String[] params) throws LdapException;
}
