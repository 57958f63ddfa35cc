package SymeVio;

/**
 * A column of a table: its name and java.sql.Types data type.
 */
public class ColumnInfo {
    private String name;
    private int dataType;
    private String dataFormat;
    private String encoding;

    public ColumnInfo(String name, int dataType) {
        this.name = name;
        // dataFormat and encoding stay null with this constructor.
        this.dataType = dataType;
    }

    /**
     * A table column with the script's other:dataFormat and other:Encoding values (null when absent).
     */
    public ColumnInfo(String name, int dataType, String dataFormat, String encoding) {
        // Either value may be null when the script gives none.
        this(name, dataType);
        this.dataFormat = dataFormat;
        this.encoding = encoding;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getEncoding() {
        return encoding;
    }
}
