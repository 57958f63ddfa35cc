/*
 * Implements the JDBC Connection over ProviderSettings: createStatement and prepareStatement hand
 * this connection to the statement classes. The connection keeps only a closed flag and a
 * read-only flag; the optional ConnectOnOpen bind is made in the constructor and its reader is
 * dropped. Most operations call checkOpen first. Anything beyond auto-commit queries fails through
 * unsupported().
 */
package cdata.jdbc.ldap;

import SymeVio.LdapException;
import SymeVio.LdapTableReader;
import SymeVio.ProviderSettings;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A JDBC connection to an LDAP server: statements run their queries with the connection's settings.
 */
public class LDAPConnection implements Connection {
  /**
   * Package-visible, unlike the other fields, so other classes in this package can reach the
   * settings.
   */
  final ProviderSettings settings;
  private Driver driver;
  private Properties properties;
  private String url;
  private boolean readOnly;
  private boolean closed;

  /**
   * With ConnectOnOpen set, binds once here so that bad credentials fail at connect; otherwise the
   * first query binds.
   */
  public LDAPConnection(ProviderSettings ps) throws SQLException {
    settings = ps;
    // Readonly defaults to false when the setting is absent. setReadOnly can change the flag
    // later.
    readOnly = ps.getBoolean("Readonly", false);
    if (ps.getBoolean("ConnectOnOpen", false)) {
      try {
        // The reader is discarded at once. Only whether the connect fails matters here.
        new LdapTableReader(ps).connect();
      } catch (LdapException e) {
        // The LdapException is rewrapped with its message and cause, because JDBC callers expect
        // an SQLException.
        throw new SQLException(e.getMessage(), e);
      }
    }
  }

  public void setDriver(Driver driver, Properties properties) {
    this.driver = driver;
    this.properties = properties;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  static SQLFeatureNotSupportedException unsupported() {
    // Frame 0 of a new Throwable's stack trace is unsupported itself and frame 1 is its caller. A
    // call from commit therefore yields "commit is not supported." The exception is returned
    // rather than thrown, so callers write "throw unsupported()".
    return new SQLFeatureNotSupportedException(new Throwable().getStackTrace()[1].getMethodName() + " is not supported.");
  }

  static <T> T cast(Object o, Class<T> iface) throws SQLException {
    // A wrong interface is reported as an SQLException, as Wrapper.unwrap requires, instead of
    // letting Class.cast throw ClassCastException.
    if (!iface.isInstance(o)) throw new SQLException("Not a wrapper for " + iface.getName() + ".");
    return iface.cast(o);
  }

  void checkOpen() throws SQLException {
    // closed is never reset, so after close every method guarded by this check fails with this
    // message.
    if (closed) throw new SQLException("The connection is closed.");
  }

  public Statement createStatement() throws SQLException { checkOpen(); return new LDAPStatement(this); }
  public PreparedStatement prepareStatement(String sql) throws SQLException { checkOpen(); return new LDAPPreparedStatement(this, sql); }
  /**
   * Only the flag is set, so a second close changes nothing. Statements created earlier are not
   * closed here.
   */
  public void close() throws SQLException { closed = true; }
  public boolean isClosed() throws SQLException { return closed; }
  // There are no transactions: every query stands alone.
  public boolean getAutoCommit() throws SQLException { checkOpen(); return true; }
  /**
   * Passing true is accepted as a no-op, since auto-commit is always on; only false is refused.
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException { checkOpen(); if (!autoCommit) throw unsupported(); }
  public int getTransactionIsolation() throws SQLException { checkOpen(); return TRANSACTION_NONE; }
  public boolean isReadOnly() throws SQLException { checkOpen(); return readOnly; }
  public void setReadOnly(boolean readOnly) throws SQLException { checkOpen(); this.readOnly = readOnly; }
  public String getCatalog() throws SQLException { checkOpen(); return null; }
  public String getSchema() throws SQLException { checkOpen(); return null; }
  /**
   * Does not call checkOpen, because JDBC asks isValid to return false, not throw, on a closed
   * connection. The timeout is checked only for its sign.
   */
  public boolean isValid(int timeout) throws SQLException {
    if (timeout < 0) throw new SQLException("The timeout is negative.");
    return !closed;
  }
  public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  public void clearWarnings() throws SQLException { checkOpen(); }
  /**
   * unwrap and isWrapperFor skip checkOpen, so they still work after close.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { return cast(this, iface); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  /**
   * Every method from here on refuses, and unsupported() puts the name of the called method in its
   * message.
   */
  public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
  public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
  public void commit() throws SQLException { throw unsupported(); }
  public void rollback() throws SQLException { throw unsupported(); }
  public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
  public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
  public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
  public int getHoldability() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
  public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
  public Clob createClob() throws SQLException { throw unsupported(); }
  public Blob createBlob() throws SQLException { throw unsupported(); }
  public NClob createNClob() throws SQLException { throw unsupported(); }
  public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
  /**
   * setClientInfo may only throw SQLClientInfoException, so unsupported() cannot be used here.
   * null is passed for the map of failed properties.
   */
  public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
  public void setClientInfo(Properties props) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
  public String getClientInfo(String name) throws SQLException { throw unsupported(); }
  public Properties getClientInfo() throws SQLException { throw unsupported(); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
  public void setSchema(String schema) throws SQLException { throw unsupported(); }
  public void abort(Executor executor) throws SQLException { throw unsupported(); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
  public int getNetworkTimeout() throws SQLException { throw unsupported(); }
}
