package SymeVio;

import java.sql.SQLException;

/**
 * An error of the driver reported to its JDBC caller.
 */
public class LdapSqlException extends SQLException {
    /**
     * Carries only a message; no SQL state or vendor code is set.
     */
    public LdapSqlException(String message) {
        super(message);
    }
}
