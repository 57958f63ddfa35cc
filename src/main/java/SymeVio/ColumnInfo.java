package SymeVio;

/**
 * A column of a table: its name and java.sql.Types data type.
 */
public class ColumnInfo {
    private String name;
    private int dataType;

    public ColumnInfo(String name, int dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }
}
