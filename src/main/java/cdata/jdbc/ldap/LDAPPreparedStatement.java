/*
 * Adds '?' parameters to the plain statement. The constructor parses the SQL once through the
 * inherited parse, and each supported setter writes its value into the matching parameter of that
 * parse tree. A parallel array of flags records which parameters have been set since creation or
 * the last clearParameters. executeQuery refuses to run until every flag is set, then passes the
 * same tree to the inherited run. Only the string, int, long, boolean, plain Object and null
 * setters work; the other setters, batches, updates and metadata calls throw.
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.LDAPConnection.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A JDBC prepared statement: the SELECT is parsed once and '?' values are bound into its parse tree.
 */
public class LDAPPreparedStatement extends LDAPStatement implements PreparedStatement {
  /**
   * Parsed once. Each execution runs this same tree with whatever values are bound at that moment.
   */
  private final SymeVio.Statement statement;
  /**
   * One flag per parameter, in the order getParameters returns them. Its length fixes the valid
   * index range at 1 to n.
   */
  private final boolean[] bound;

  LDAPPreparedStatement(LDAPConnection connection, String sql) throws SQLException {
    super(connection);
    statement = parse(sql);
    // SQL with no '?' gets an empty array, so every setter then fails the range check and
    // executeQuery runs at once.
    bound = new boolean[statement.getParameters().size()];
  }

  private void bind(int parameterIndex, Object value) throws SQLException {
    checkOpen();
    // JDBC indexes from 1. With two parameters, index 2 writes element 1, and index 0 or 3 is
    // rejected before anything changes.
    if (parameterIndex < 1 || parameterIndex > bound.length) {
      throw new SQLException("Parameter index " + parameterIndex + " is out of range.");
    }
    // The value goes into the parse tree itself and stays there until it is set again.
    statement.getParameters().get(parameterIndex - 1).set(value);
    // The flag is set only after set returns, so a set that throws leaves the flag as it was.
    bound[parameterIndex - 1] = true;
  }

  public void setString(int parameterIndex, String x) throws SQLException { bind(parameterIndex, x); }
  /**
   * int and long reach bind boxed as Integer and Long, since bind takes an Object.
   */
  public void setInt(int parameterIndex, int x) throws SQLException { bind(parameterIndex, x); }
  public void setLong(int parameterIndex, long x) throws SQLException { bind(parameterIndex, x); }
  public void setBoolean(int parameterIndex, boolean x) throws SQLException { bind(parameterIndex, x); }
  public void setObject(int parameterIndex, Object x) throws SQLException { bind(parameterIndex, x); }
  /**
   * sqlType is ignored and the parameter is bound to a Java null.
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException { bind(parameterIndex, null); }
  /**
   * Only the flags are reset. The old values stay in the parse tree, but executeQuery will not run
   * until each parameter is set again.
   */
  public void clearParameters() throws SQLException { checkOpen(); Arrays.fill(bound, false); }

  public ResultSet executeQuery() throws SQLException {
    checkOpen();
    // Reports the lowest unset parameter by its 1-based number. For example, it names parameter 2
    // when only the first was set.
    for (int i = 0; i < bound.length; i++) {
      if (!bound[i]) throw new SQLException("No value was set for parameter " + (i + 1) + ".");
    }
    // run receives the tree with every bound value already in place.
    return run(statement);
  }
  /**
   * Every prepared statement here runs as a query, so a successful call always has a ResultSet,
   * and true says so.
   */
  public boolean execute() throws SQLException { executeQuery(); return true; }

  /**
   * This and every method below refuse. The statically imported unsupported() names the calling
   * method, as in "executeUpdate is not supported."
   */
  public int executeUpdate() throws SQLException { throw unsupported(); }
  public void setByte(int parameterIndex, byte x) throws SQLException { throw unsupported(); }
  public void setShort(int parameterIndex, short x) throws SQLException { throw unsupported(); }
  public void setFloat(int parameterIndex, float x) throws SQLException { throw unsupported(); }
  public void setDouble(int parameterIndex, double x) throws SQLException { throw unsupported(); }
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { throw unsupported(); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported(); }
  public void setDate(int parameterIndex, Date x) throws SQLException { throw unsupported(); }
  public void setTime(int parameterIndex, Time x) throws SQLException { throw unsupported(); }
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream in, int length) throws SQLException { throw unsupported(); }
  public void setUnicodeStream(int parameterIndex, InputStream in, int length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream in, int length) throws SQLException { throw unsupported(); }
  /**
   * Only the plain setObject is supported. The overloads that take a target SQL type refuse the
   * call instead of ignoring the type.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
  public void addBatch() throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported(); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported(); }
  public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw unsupported(); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw unsupported(); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw unsupported(); }
  public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported(); }
  public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported(); }
  public void setNString(int parameterIndex, String value) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, NClob x) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { throw unsupported(); }
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream in) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream in) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, InputStream in) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
}
