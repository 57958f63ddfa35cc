package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.LDAPConnection.unsupported;

import SymeVio.LdapException;
import SymeVio.LdapTableReader;
import SymeVio.QueryEngine;
import SymeVio.SqlUtils;

import java.sql.*;

/**
 * A JDBC statement: parses its SELECT and runs it through the query engine over the LDAP tables.
 */
public class LDAPStatement implements Statement {
  protected final LDAPConnection connection;
  private LDAPResultSet resultSet;
  private boolean closed;

  LDAPStatement(LDAPConnection connection) {
    this.connection = connection;
  }

  static SymeVio.Statement parse(String sql) throws SQLException {
    try {
      return SqlUtils.parse(sql);
    } catch (LdapException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /**
   * Runs a parsed statement; its result set replaces the one before, which is closed.
   */
  ResultSet run(SymeVio.Statement st) throws SQLException {
    if (resultSet != null) resultSet.close();
    resultSet = null;
    try {
      resultSet = new LDAPResultSet(this, QueryEngine.execute(st, new LdapTableReader(connection.settings)));
    } catch (LdapException e) {
      throw new SQLException(e.getMessage(), e);
    }
    return resultSet;
  }

  void checkOpen() throws SQLException {
    if (isClosed()) throw new SQLException("The statement is closed.");
  }

  public ResultSet executeQuery(String sql) throws SQLException { checkOpen(); return run(parse(sql)); }
  public boolean execute(String sql) throws SQLException { executeQuery(sql); return true; }
  public ResultSet getResultSet() throws SQLException { checkOpen(); return resultSet; }
  public int getUpdateCount() throws SQLException { checkOpen(); return -1; }
  public boolean getMoreResults() throws SQLException {
    checkOpen();
    if (resultSet != null) resultSet.close();
    resultSet = null;
    return false;
  }
  public void close() throws SQLException {
    closed = true;
    if (resultSet != null) resultSet.close();
  }
  public boolean isClosed() throws SQLException { return closed || connection.isClosed(); }
  public Connection getConnection() throws SQLException { checkOpen(); return connection; }
  public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  public void clearWarnings() throws SQLException { checkOpen(); }
  public <T> T unwrap(Class<T> iface) throws SQLException { return LDAPConnection.cast(this, iface); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  public int executeUpdate(String s) throws SQLException { throw unsupported(); }
  public int getMaxFieldSize() throws SQLException { throw unsupported(); }
  public void setMaxFieldSize(int n) throws SQLException { throw unsupported(); }
  public int getMaxRows() throws SQLException { throw unsupported(); }
  public void setMaxRows(int n) throws SQLException { throw unsupported(); }
  public void setEscapeProcessing(boolean b) throws SQLException { throw unsupported(); }
  public int getQueryTimeout() throws SQLException { throw unsupported(); }
  public void setQueryTimeout(int n) throws SQLException { throw unsupported(); }
  public void cancel() throws SQLException { throw unsupported(); }
  public void setCursorName(String s) throws SQLException { throw unsupported(); }
  public void setFetchDirection(int n) throws SQLException { throw unsupported(); }
  public int getFetchDirection() throws SQLException { throw unsupported(); }
  public void setFetchSize(int n) throws SQLException { throw unsupported(); }
  public int getFetchSize() throws SQLException { throw unsupported(); }
  public int getResultSetConcurrency() throws SQLException { throw unsupported(); }
  public int getResultSetType() throws SQLException { throw unsupported(); }
  public void addBatch(String s) throws SQLException { throw unsupported(); }
  public void clearBatch() throws SQLException { throw unsupported(); }
  public int[] executeBatch() throws SQLException { throw unsupported(); }
  public boolean getMoreResults(int n) throws SQLException { throw unsupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
  public int executeUpdate(String s, int n) throws SQLException { throw unsupported(); }
  public int executeUpdate(String s, int[] columns) throws SQLException { throw unsupported(); }
  public int executeUpdate(String s, String[] names) throws SQLException { throw unsupported(); }
  public boolean execute(String s, int n) throws SQLException { throw unsupported(); }
  public boolean execute(String s, int[] columns) throws SQLException { throw unsupported(); }
  public boolean execute(String s, String[] names) throws SQLException { throw unsupported(); }
  public int getResultSetHoldability() throws SQLException { throw unsupported(); }
  public void setPoolable(boolean b) throws SQLException { throw unsupported(); }
  public boolean isPoolable() throws SQLException { throw unsupported(); }
  public void closeOnCompletion() throws SQLException { throw unsupported(); }
  public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
}
