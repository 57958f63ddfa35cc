package SymeVio;

/**
 * An item as callers of operations see it: named fields, looked up without regard to case.
 */
public interface DnParameters
{
    String getValue(String name) throws LdapException;

    void setValue(String name, String value) throws LdapException;
}
