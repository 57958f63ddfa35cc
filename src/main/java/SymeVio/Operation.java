package SymeVio;

/**
 * The kind of SQL statement.
 */
public enum Operation {
    /**
     * LdapSearchBuilder is built with SELECT for single-table reads.
     */
    SELECT
}
