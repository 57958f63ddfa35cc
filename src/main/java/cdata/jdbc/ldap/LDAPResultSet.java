/*
 * Adapts a query result's column arrays and row list to the JDBC ResultSet interface, moving
 * forward one row at a time and reading values by 1-based column index or by column label. A
 * cursor index starts before the first row and next() advances it. Every supported typed getter
 * goes through one private lookup, which checks the closed flag, the cursor and the column range,
 * and records whether the value was null for wasNull(). Label getters resolve the label with
 * findColumn and then reuse the index getters. Only objects, strings, ints, longs, doubles and
 * booleans can be read; any other column getter, every update and every other cursor move throws
 * the exception returned by LDAPConnection.unsupported.
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.LDAPConnection.unsupported;

import SymeVio.QueryResult;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * A forward-only, read-only JDBC result set over the rows of a query result.
 */
public class LDAPResultSet implements ResultSet {
  /**
   * The statement given at construction, returned as is by getStatement while the set is open.
   */
  private final LDAPStatement statement;
  /**
   * Source of column names, labels and rows; each row is an Object array read at column index
   * minus one, and value() assumes every row holds at least as many entries as there are column
   * names.
   */
  private final QueryResult result;
  /**
   * Cursor into result.rows: -1 before the first next(), then 0 to size-1 while on a row, and
   * equal to size once the rows run out. It never passes size, so repeated next() calls after the
   * end do not keep growing it.
   */
  private int row = -1;
  /**
   * Set by each value() call that gets past its checks, so it reflects the most recent column read
   * through any supported getter, including the label getters; a call that fails inside value()
   * leaves it unchanged.
   */
  private boolean wasNull;
  /**
   * Once true it stays true; there is no reopen, and checkOpen rejects most later calls.
   */
  private boolean closed;

  /**
   * Package-private, so only code in this package can create a set; both references are stored
   * without checks.
   */
  LDAPResultSet(LDAPStatement statement, QueryResult result) {
    this.statement = statement;
    this.result = result;
  }

  /**
   * Run first by the value getters, next(), findColumn, wasNull() and the statement-level
   * accessors; close() and isClosed() skip it so they still work on a closed set.
   */
  private void checkOpen() throws SQLException {
    if (closed) throw new SQLException("The result set is closed.");
  }

  /**
   * Shared lookup behind every supported getter; the check order means a closed set reports
   * closure before any cursor or column problem. Example: with three rows after one next() call,
   * row is 0, so columnIndex 2 reads rows.get(0)[1]; before any next(), row is -1 and the call
   * fails with the no-current-row error.
   */
  private Object value(int columnIndex) throws SQLException {
    checkOpen();
    // Fails both before the first next() and after next() has returned false, when row equals the
    // row count.
    if (row < 0 || row >= result.rows.size()) throw new SQLException("The result set has no current row.");
    // The range is checked against columnNames, the same length the metadata reports as the column
    // count.
    if (columnIndex < 1 || columnIndex > result.columnNames.length) {
      throw new SQLException("Column index " + columnIndex + " is out of range.");
    }
    Object v = result.rows.get(row)[columnIndex - 1];
    // Recorded before returning so that primitive getters, which turn null into 0 or false, can
    // still be told apart from a real zero through wasNull().
    wasNull = v == null;
    return v;
  }

  /**
   * Returns the exception for the caller to throw; the message quotes the value through its
   * toString, and cause is null when no parse exception exists, as in getBoolean.
   */
  private static SQLException badValue(Object v, String type, Exception cause) {
    return new SQLException("The value '" + v + "' is not a valid " + type + ".", cause);
  }

  /**
   * Advances the cursor and reports whether it now sits on a row. Example with two rows: calls
   * return true (row 0), true (row 1), false (row 2), then false again with row held at 2. With no
   * rows, the first call moves row from -1 to 0 and returns false.
   */
  public boolean next() throws SQLException {
    checkOpen();
    if (row < result.rows.size()) row++;
    return row < result.rows.size();
  }
  /**
   * Only sets the flag; the statement and the result are left as they are, and calling it again
   * changes nothing.
   */
  public void close() throws SQLException { closed = true; }
  public boolean isClosed() throws SQLException { return closed; }
  /**
   * Reports on the last value read, not on the current row; after next() it still holds the
   * previous answer until a getter runs.
   */
  public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }

  /**
   * Finds a column by its label first, then by its name, ignoring case.
   */
  public int findColumn(String columnLabel) throws SQLException {
    // Labels win over names: if one column's label equals another column's name, the labelled
    // column is returned. Within each pass the lowest index matches first, so duplicate labels
    // resolve to the earliest column. A null entry in columnLabels never equals the argument, so
    // that column can still be found by its name in the second pass.
    checkOpen();
    for (int i = 0; i < result.columnLabels.length; i++) {
      if (columnLabel.equalsIgnoreCase(result.columnLabels[i])) return i + 1;
    }
    for (int i = 0; i < result.columnNames.length; i++) {
      if (columnLabel.equalsIgnoreCase(result.columnNames[i])) return i + 1;
    }
    // Reached only when neither pass matches, including when the result has no columns; successful
    // returns are 1-based, like the getters.
    throw new SQLException("Column " + columnLabel + " was not found.");
  }

  /**
   * Returns the stored object as is, with no conversion by column type.
   */
  public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }
  public String getString(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    // Any non-null value is rendered by its own toString, so numbers and booleans come back as
    // their usual text; for example, Integer 7 gives "7".
    return v == null ? null : v.toString();
  }
  public int getInt(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    try {
      // Numbers are narrowed by intValue, which drops any fraction (Double 2.9 gives 2). Other
      // values are parsed from their trimmed text, so " 42 " gives 42, while "4.5" or "abc" raise
      // NumberFormatException and become an SQLException. Null gives 0, which only wasNull() can
      // tell apart from a stored zero.
      return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(v, "int", e);
    }
  }
  public long getLong(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    try {
      // Same rule as getInt at 64-bit width, so text such as "9000000000" parses here although it
      // would fail in getInt.
      return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(v, "long", e);
    }
  }
  public double getDouble(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    try {
      // Text goes through Double.parseDouble after trimming, so forms such as "1e3" (1000.0) and
      // "NaN" are accepted.
      return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(v, "double", e);
    }
  }
  public boolean getBoolean(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    // A null value reads as false, with wasNull() returning true.
    if (v == null) return false;
    if (v instanceof Boolean) return (Boolean) v;
    // Any non-zero number is true, including fractions: 0.5 gives true, while 0 and 0.0 give
    // false.
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    String s = v.toString().trim();
    // Text is matched after trimming. The words are case-insensitive but only the digits 1 and 0
    // count, so "TRUE" is true while "yes" or "2" fail with no cause attached.
    if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
    throw badValue(v, "boolean", null);
  }

  /**
   * Each label getter resolves the column first, so an unknown label fails in findColumn before
   * any row check.
   */
  public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
  public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
  public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
  public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
  public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }

  /**
   * Builds a new metadata object on each call, over the same result reference.
   */
  public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new LDAPResultSetMetaData(result); }
  public Statement getStatement() throws SQLException { checkOpen(); return statement; }
  /**
   * Type and concurrency are fixed constants, in line with next() being the only move and every
   * update throwing.
   */
  public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
  public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
  /**
   * No warnings are ever collected, so this is null on any open set and clearWarnings has nothing
   * to clear.
   */
  public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  public void clearWarnings() throws SQLException { checkOpen(); }
  public <T> T unwrap(Class<T> iface) throws SQLException { return LDAPConnection.cast(this, iface); }
  /**
   * True exactly when this object is an instance of iface; the closed flag is not checked.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  /**
   * From here on every method throws the exception returned by LDAPConnection.unsupported, without
   * first checking whether the set is closed. Bytes, dates, decimals and streams can only be had
   * by reading getObject or getString and converting the result.
   */
  public byte getByte(int columnIndex) throws SQLException { throw unsupported(); }
  public short getShort(int columnIndex) throws SQLException { throw unsupported(); }
  public float getFloat(int columnIndex) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw unsupported(); }
  public byte[] getBytes(int columnIndex) throws SQLException { throw unsupported(); }
  public Date getDate(int columnIndex) throws SQLException { throw unsupported(); }
  public Time getTime(int columnIndex) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(int columnIndex) throws SQLException { throw unsupported(); }
  public byte getByte(String columnLabel) throws SQLException { throw unsupported(); }
  public short getShort(String columnLabel) throws SQLException { throw unsupported(); }
  public float getFloat(String columnLabel) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw unsupported(); }
  public byte[] getBytes(String columnLabel) throws SQLException { throw unsupported(); }
  public Date getDate(String columnLabel) throws SQLException { throw unsupported(); }
  public Time getTime(String columnLabel) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported(); }
  public String getCursorName() throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException { throw unsupported(); }
  public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
  public boolean isAfterLast() throws SQLException { throw unsupported(); }
  public boolean isFirst() throws SQLException { throw unsupported(); }
  public boolean isLast() throws SQLException { throw unsupported(); }
  public void beforeFirst() throws SQLException { throw unsupported(); }
  public void afterLast() throws SQLException { throw unsupported(); }
  public boolean first() throws SQLException { throw unsupported(); }
  public boolean last() throws SQLException { throw unsupported(); }
  public int getRow() throws SQLException { throw unsupported(); }
  public boolean absolute(int row) throws SQLException { throw unsupported(); }
  public boolean relative(int rows) throws SQLException { throw unsupported(); }
  public boolean previous() throws SQLException { throw unsupported(); }
  public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
  public int getFetchDirection() throws SQLException { throw unsupported(); }
  public void setFetchSize(int rows) throws SQLException { throw unsupported(); }
  public int getFetchSize() throws SQLException { throw unsupported(); }
  public boolean rowUpdated() throws SQLException { throw unsupported(); }
  public boolean rowInserted() throws SQLException { throw unsupported(); }
  public boolean rowDeleted() throws SQLException { throw unsupported(); }
  /**
   * Update methods in both the index and the label form throw, in line with CONCUR_READ_ONLY.
   */
  public void updateNull(int columnIndex) throws SQLException { throw unsupported(); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported(); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported(); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported(); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported(); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported(); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported(); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateString(int columnIndex, String x) throws SQLException { throw unsupported(); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported(); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported(); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream in, int length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream in, int length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported(); }
  public void updateNull(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported(); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported(); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported(); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported(); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported(); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported(); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateString(String columnLabel, String x) throws SQLException { throw unsupported(); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported(); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported(); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream in, int length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream in, int length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw unsupported(); }
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported(); }
  public void insertRow() throws SQLException { throw unsupported(); }
  public void updateRow() throws SQLException { throw unsupported(); }
  public void deleteRow() throws SQLException { throw unsupported(); }
  public void refreshRow() throws SQLException { throw unsupported(); }
  public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  public void moveToInsertRow() throws SQLException { throw unsupported(); }
  public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  /**
   * The variants that take a type map throw; only the plain getObject forms return values.
   */
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public Ref getRef(int columnIndex) throws SQLException { throw unsupported(); }
  public Blob getBlob(int columnIndex) throws SQLException { throw unsupported(); }
  public Clob getClob(int columnIndex) throws SQLException { throw unsupported(); }
  public Array getArray(int columnIndex) throws SQLException { throw unsupported(); }
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public Ref getRef(String columnLabel) throws SQLException { throw unsupported(); }
  public Blob getBlob(String columnLabel) throws SQLException { throw unsupported(); }
  public Clob getClob(String columnLabel) throws SQLException { throw unsupported(); }
  public Array getArray(String columnLabel) throws SQLException { throw unsupported(); }
  public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
  public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
  public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
  public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
  public URL getURL(int columnIndex) throws SQLException { throw unsupported(); }
  public URL getURL(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported(); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported(); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported(); }
  public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported(); }
  public RowId getRowId(int columnIndex) throws SQLException { throw unsupported(); }
  public RowId getRowId(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported(); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported(); }
  public int getHoldability() throws SQLException { throw unsupported(); }
  public void updateNString(int columnIndex, String nString) throws SQLException { throw unsupported(); }
  public void updateNString(String columnLabel, String nString) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException { throw unsupported(); }
  public NClob getNClob(int columnIndex) throws SQLException { throw unsupported(); }
  public NClob getNClob(String columnLabel) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw unsupported(); }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw unsupported(); }
  public String getNString(int columnIndex) throws SQLException { throw unsupported(); }
  public String getNString(String columnLabel) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream in) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream in) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream in) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream in) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, InputStream in) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, InputStream in) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  /**
   * The class-targeted forms throw whatever type is requested; no conversion is attempted.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw unsupported(); }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw unsupported(); }
}
