package SymeVio;

/**
 * Server-wide defaults that the session variables report.
 */
final class ServerDefaults {
    static final String CHARACTER_SET = "utf8";
    static final String VERSION_COMMENT = "LDAP JDBC driver";
}
