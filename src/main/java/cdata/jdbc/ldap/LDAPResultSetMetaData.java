/*
 * Describes the columns of a query result for JDBC clients by reading its name, label and type
 * arrays at 1-based positions, each checked by one private index helper. Class names are derived
 * from the stored java.sql.Types code, and type names come from JDBCType.
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.LDAPConnection.unsupported;

import SymeVio.QueryResult;

import java.math.BigDecimal;
import java.sql.*;

/**
 * The columns of a query result: names, labels and java.sql.Types types.
 */
public class LDAPResultSetMetaData implements ResultSetMetaData {
  /**
   * columnNames fixes the column count; columnLabels and columnTypes are read at the same
   * positions.
   */
  private final QueryResult result;

  LDAPResultSetMetaData(QueryResult result) {
    this.result = result;
  }

  /**
   * Turns a 1-based column into an array index, rejecting 0, negatives and anything past
   * columnNames.length; with three columns, 3 maps to 2 and 4 throws.
   */
  private int index(int column) throws SQLException {
    if (column < 1 || column > result.columnNames.length) throw new SQLException("Column index " + column + " is out of range.");
    return column - 1;
  }

  public int getColumnCount() throws SQLException { return result.columnNames.length; }
  public String getColumnName(int column) throws SQLException { return result.columnNames[index(column)]; }
  public String getColumnLabel(int column) throws SQLException {
    String label = result.columnLabels[index(column)];
    // A null label falls back to the column name; column - 1 is in range here because index() has
    // already validated it.
    return label == null ? result.columnNames[column - 1] : label;
  }
  public int getColumnType(int column) throws SQLException { return result.columnTypes[index(column)]; }
  /**
   * JDBCType.valueOf throws IllegalArgumentException for a code it does not know, so an unknown
   * stored type surfaces as that exception rather than an SQLException.
   */
  public String getColumnTypeName(int column) throws SQLException { return JDBCType.valueOf(getColumnType(column)).getName(); }

  /**
   * The Java class of the column's values, by the JDBC type mapping.
   */
  public String getColumnClassName(int column) throws SQLException {
    // Example: a SMALLINT or TINYINT column reports java.lang.Integer, REAL reports
    // java.lang.Float, and a code not listed, such as BLOB, reports java.lang.Object.
    switch (getColumnType(column)) {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: return String.class.getName();
      case Types.BIGINT: return Long.class.getName();
      case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class.getName();
      case Types.DOUBLE: case Types.FLOAT: return Double.class.getName();
      case Types.REAL: return Float.class.getName();
      case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class.getName();
      case Types.BOOLEAN: case Types.BIT: return Boolean.class.getName();
      case Types.DATE: return Date.class.getName();
      case Types.TIME: return Time.class.getName();
      case Types.TIMESTAMP: return Timestamp.class.getName();
      default: return Object.class.getName();
    }
  }
  /**
   * index() is called only to reject a bad column; every valid column answers unknown nullability.
   */
  public int isNullable(int column) throws SQLException { index(column); return columnNullableUnknown; }
  public <T> T unwrap(Class<T> iface) throws SQLException { return LDAPConnection.cast(this, iface); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  /**
   * The remaining properties all throw the unsupported exception, with no column check first.
   */
  public boolean isAutoIncrement(int column) throws SQLException { throw unsupported(); }
  public boolean isCaseSensitive(int column) throws SQLException { throw unsupported(); }
  public boolean isSearchable(int column) throws SQLException { throw unsupported(); }
  public boolean isCurrency(int column) throws SQLException { throw unsupported(); }
  public boolean isSigned(int column) throws SQLException { throw unsupported(); }
  public int getColumnDisplaySize(int column) throws SQLException { throw unsupported(); }
  public String getSchemaName(int column) throws SQLException { throw unsupported(); }
  public int getPrecision(int column) throws SQLException { throw unsupported(); }
  public int getScale(int column) throws SQLException { throw unsupported(); }
  public String getTableName(int column) throws SQLException { throw unsupported(); }
  public String getCatalogName(int column) throws SQLException { throw unsupported(); }
  public boolean isReadOnly(int column) throws SQLException { throw unsupported(); }
  public boolean isWritable(int column) throws SQLException { throw unsupported(); }
  public boolean isDefinitelyWritable(int column) throws SQLException { throw unsupported(); }
}
