package SymeVio;

import java.sql.SQLException;

/**
 * The base of the JDBC driver classes.
 */
public abstract class BaseDriver {
    /**
     * Declares SQLException so subclass constructors may throw it.
     */
    protected BaseDriver() throws SQLException {
    }
}
