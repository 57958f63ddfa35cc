package SymeVio;

import java.util.List;

/**
 * The output of a command definition: the columns its rows have.
 */
class CommandOutput {
    private final List<ColumnInfo> schema;

    CommandOutput(List<ColumnInfo> schema) {
        // The list is kept as given, not copied.
        this.schema = schema;
    }

    List<ColumnInfo> getSchema() {
        return schema;
    }
}
