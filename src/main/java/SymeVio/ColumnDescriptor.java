package SymeVio;

/**
 * A column of a cursor: name, data type and the table (alias or name) it comes from.
 */
public class ColumnDescriptor extends ColumnInfo {
    private final String sourceName;

    public ColumnDescriptor(String name, int dataType, String sourceName) {
        super(name, dataType);
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getQualifiedName() {
        // With no source this is the plain name, e.g. "id". With source "t" it is "t.id".
        return sourceName == null ? getName() : sourceName + "." + getName();
    }
}
