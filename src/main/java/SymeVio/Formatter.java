package SymeVio;

/**
 * A pipe formatter, as in [rss:attr | name(args)]: it turns the values of an attribute and its own
 * arguments into text, and describes itself in an rsb:info element.
 */
public interface Formatter {
    String getInfo();

    String format(String[] attrs, String[] args) throws LdapException;
}
