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
  private final LDAPStatement statement;
  private final QueryResult result;
  private int row = -1;
  private boolean wasNull;
  private boolean closed;

  LDAPResultSet(LDAPStatement statement, QueryResult result) {
    this.statement = statement;
    this.result = result;
  }

  private void checkOpen() throws SQLException {
    if (closed) throw new SQLException("The result set is closed.");
  }

  private Object value(int columnIndex) throws SQLException {
    checkOpen();
    if (row < 0 || row >= result.rows.size()) throw new SQLException("The result set has no current row.");
    if (columnIndex < 1 || columnIndex > result.columnNames.length) {
      throw new SQLException("Column index " + columnIndex + " is out of range.");
    }
    Object v = result.rows.get(row)[columnIndex - 1];
    wasNull = v == null;
    return v;
  }

  private static SQLException badValue(Object v, String type, Exception cause) {
    return new SQLException("The value '" + v + "' is not a valid " + type + ".", cause);
  }

  public boolean next() throws SQLException {
    checkOpen();
    if (row < result.rows.size()) row++;
    return row < result.rows.size();
  }
  public void close() throws SQLException { closed = true; }
  public boolean isClosed() throws SQLException { return closed; }
  public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }

  /**
   * Finds a column by its label first, then by its name, ignoring case.
   */
  public int findColumn(String columnLabel) throws SQLException {
    checkOpen();
    for (int i = 0; i < result.columnLabels.length; i++) {
      if (columnLabel.equalsIgnoreCase(result.columnLabels[i])) return i + 1;
    }
    for (int i = 0; i < result.columnNames.length; i++) {
      if (columnLabel.equalsIgnoreCase(result.columnNames[i])) return i + 1;
    }
    throw new SQLException("Column " + columnLabel + " was not found.");
  }

  public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }
  public String getString(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    return v == null ? null : v.toString();
  }
  public int getInt(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    try {
      return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(v, "int", e);
    }
  }
  public long getLong(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    try {
      return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(v, "long", e);
    }
  }
  public double getDouble(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    try {
      return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(v, "double", e);
    }
  }
  public boolean getBoolean(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    if (v == null) return false;
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
    throw badValue(v, "boolean", null);
  }

  public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
  public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
  public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
  public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
  public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }

  public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new LDAPResultSetMetaData(result); }
  public Statement getStatement() throws SQLException { checkOpen(); return statement; }
  public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
  public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
  public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  public void clearWarnings() throws SQLException { checkOpen(); }
  public <T> T unwrap(Class<T> iface) throws SQLException { return LDAPConnection.cast(this, iface); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  public byte getByte(int n) throws SQLException { throw unsupported(); }
  public short getShort(int n) throws SQLException { throw unsupported(); }
  public float getFloat(int n) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(int n1, int n2) throws SQLException { throw unsupported(); }
  public byte[] getBytes(int n) throws SQLException { throw unsupported(); }
  public Date getDate(int n) throws SQLException { throw unsupported(); }
  public Time getTime(int n) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int n) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(int n) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(int n) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(int n) throws SQLException { throw unsupported(); }
  public byte getByte(String s) throws SQLException { throw unsupported(); }
  public short getShort(String s) throws SQLException { throw unsupported(); }
  public float getFloat(String s) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(String s, int n) throws SQLException { throw unsupported(); }
  public byte[] getBytes(String s) throws SQLException { throw unsupported(); }
  public Date getDate(String s) throws SQLException { throw unsupported(); }
  public Time getTime(String s) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String s) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(String s) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(String s) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(String s) throws SQLException { throw unsupported(); }
  public String getCursorName() throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(int n) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(String s) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(int n) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(String s) throws SQLException { throw unsupported(); }
  public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
  public boolean isAfterLast() throws SQLException { throw unsupported(); }
  public boolean isFirst() throws SQLException { throw unsupported(); }
  public boolean isLast() throws SQLException { throw unsupported(); }
  public void beforeFirst() throws SQLException { throw unsupported(); }
  public void afterLast() throws SQLException { throw unsupported(); }
  public boolean first() throws SQLException { throw unsupported(); }
  public boolean last() throws SQLException { throw unsupported(); }
  public int getRow() throws SQLException { throw unsupported(); }
  public boolean absolute(int n) throws SQLException { throw unsupported(); }
  public boolean relative(int n) throws SQLException { throw unsupported(); }
  public boolean previous() throws SQLException { throw unsupported(); }
  public void setFetchDirection(int n) throws SQLException { throw unsupported(); }
  public int getFetchDirection() throws SQLException { throw unsupported(); }
  public void setFetchSize(int n) throws SQLException { throw unsupported(); }
  public int getFetchSize() throws SQLException { throw unsupported(); }
  public boolean rowUpdated() throws SQLException { throw unsupported(); }
  public boolean rowInserted() throws SQLException { throw unsupported(); }
  public boolean rowDeleted() throws SQLException { throw unsupported(); }
  public void updateNull(int n) throws SQLException { throw unsupported(); }
  public void updateBoolean(int n, boolean b) throws SQLException { throw unsupported(); }
  public void updateByte(int n, byte x) throws SQLException { throw unsupported(); }
  public void updateShort(int n, short x) throws SQLException { throw unsupported(); }
  public void updateInt(int n1, int n2) throws SQLException { throw unsupported(); }
  public void updateLong(int n, long length) throws SQLException { throw unsupported(); }
  public void updateFloat(int n, float x) throws SQLException { throw unsupported(); }
  public void updateDouble(int n, double x) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(int n, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateString(int n, String s) throws SQLException { throw unsupported(); }
  public void updateBytes(int n, byte[] bytes) throws SQLException { throw unsupported(); }
  public void updateDate(int n, Date x) throws SQLException { throw unsupported(); }
  public void updateTime(int n, Time x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(int n, Timestamp x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int n1, InputStream in, int n2) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int n1, InputStream in, int n2) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int n1, Reader reader, int n2) throws SQLException { throw unsupported(); }
  public void updateObject(int n1, Object x, int n2) throws SQLException { throw unsupported(); }
  public void updateObject(int n, Object x) throws SQLException { throw unsupported(); }
  public void updateNull(String s) throws SQLException { throw unsupported(); }
  public void updateBoolean(String s, boolean b) throws SQLException { throw unsupported(); }
  public void updateByte(String s, byte x) throws SQLException { throw unsupported(); }
  public void updateShort(String s, short x) throws SQLException { throw unsupported(); }
  public void updateInt(String s, int n) throws SQLException { throw unsupported(); }
  public void updateLong(String s, long length) throws SQLException { throw unsupported(); }
  public void updateFloat(String s, float x) throws SQLException { throw unsupported(); }
  public void updateDouble(String s, double x) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(String s, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateString(String s1, String s2) throws SQLException { throw unsupported(); }
  public void updateBytes(String s, byte[] bytes) throws SQLException { throw unsupported(); }
  public void updateDate(String s, Date x) throws SQLException { throw unsupported(); }
  public void updateTime(String s, Time x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(String s, Timestamp x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String s, InputStream in, int n) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String s, InputStream in, int n) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String s, Reader reader, int n) throws SQLException { throw unsupported(); }
  public void updateObject(String s, Object x, int n) throws SQLException { throw unsupported(); }
  public void updateObject(String s, Object x) throws SQLException { throw unsupported(); }
  public void insertRow() throws SQLException { throw unsupported(); }
  public void updateRow() throws SQLException { throw unsupported(); }
  public void deleteRow() throws SQLException { throw unsupported(); }
  public void refreshRow() throws SQLException { throw unsupported(); }
  public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  public void moveToInsertRow() throws SQLException { throw unsupported(); }
  public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  public Object getObject(int n, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public Ref getRef(int n) throws SQLException { throw unsupported(); }
  public Blob getBlob(int n) throws SQLException { throw unsupported(); }
  public Clob getClob(int n) throws SQLException { throw unsupported(); }
  public Array getArray(int n) throws SQLException { throw unsupported(); }
  public Object getObject(String s, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public Ref getRef(String s) throws SQLException { throw unsupported(); }
  public Blob getBlob(String s) throws SQLException { throw unsupported(); }
  public Clob getClob(String s) throws SQLException { throw unsupported(); }
  public Array getArray(String s) throws SQLException { throw unsupported(); }
  public Date getDate(int n, Calendar cal) throws SQLException { throw unsupported(); }
  public Date getDate(String s, Calendar cal) throws SQLException { throw unsupported(); }
  public Time getTime(int n, Calendar cal) throws SQLException { throw unsupported(); }
  public Time getTime(String s, Calendar cal) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int n, Calendar cal) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String s, Calendar cal) throws SQLException { throw unsupported(); }
  public URL getURL(int n) throws SQLException { throw unsupported(); }
  public URL getURL(String s) throws SQLException { throw unsupported(); }
  public void updateRef(int n, Ref x) throws SQLException { throw unsupported(); }
  public void updateRef(String s, Ref x) throws SQLException { throw unsupported(); }
  public void updateBlob(int n, Blob x) throws SQLException { throw unsupported(); }
  public void updateBlob(String s, Blob x) throws SQLException { throw unsupported(); }
  public void updateClob(int n, Clob x) throws SQLException { throw unsupported(); }
  public void updateClob(String s, Clob x) throws SQLException { throw unsupported(); }
  public void updateArray(int n, Array x) throws SQLException { throw unsupported(); }
  public void updateArray(String s, Array x) throws SQLException { throw unsupported(); }
  public RowId getRowId(int n) throws SQLException { throw unsupported(); }
  public RowId getRowId(String s) throws SQLException { throw unsupported(); }
  public void updateRowId(int n, RowId x) throws SQLException { throw unsupported(); }
  public void updateRowId(String s, RowId x) throws SQLException { throw unsupported(); }
  public int getHoldability() throws SQLException { throw unsupported(); }
  public void updateNString(int n, String s) throws SQLException { throw unsupported(); }
  public void updateNString(String s1, String s2) throws SQLException { throw unsupported(); }
  public void updateNClob(int n, NClob x) throws SQLException { throw unsupported(); }
  public void updateNClob(String s, NClob x) throws SQLException { throw unsupported(); }
  public NClob getNClob(int n) throws SQLException { throw unsupported(); }
  public NClob getNClob(String s) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int n) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String s) throws SQLException { throw unsupported(); }
  public void updateSQLXML(int n, SQLXML x) throws SQLException { throw unsupported(); }
  public void updateSQLXML(String s, SQLXML x) throws SQLException { throw unsupported(); }
  public String getNString(int n) throws SQLException { throw unsupported(); }
  public String getNString(String s) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(int n) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(String s) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int n, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String s, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int n, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int n, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int n, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String s, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String s, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String s, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(int n, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(String s, InputStream in, long length) throws SQLException { throw unsupported(); }
  public void updateClob(int n, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateClob(String s, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(int n, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(String s, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int n, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String s, Reader reader) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int n, InputStream in) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int n, InputStream in) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int n, Reader reader) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String s, InputStream in) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String s, InputStream in) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String s, Reader reader) throws SQLException { throw unsupported(); }
  public void updateBlob(int n, InputStream in) throws SQLException { throw unsupported(); }
  public void updateBlob(String s, InputStream in) throws SQLException { throw unsupported(); }
  public void updateClob(int n, Reader reader) throws SQLException { throw unsupported(); }
  public void updateClob(String s, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNClob(int n, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNClob(String s, Reader reader) throws SQLException { throw unsupported(); }
  public <T> T getObject(int n, Class<T> type) throws SQLException { throw unsupported(); }
  public <T> T getObject(String s, Class<T> type) throws SQLException { throw unsupported(); }
}
