package SymeVio;

import java.util.Collections;

/**
 * The result of a command that changes rows: how many it changed, and no rows read.
 */
class UpdateResult extends CommandResult {
    final int affectedRows;

    UpdateResult(int affectedRows) {
        // Passes two empty lists, since such a command reads no rows.
        super(Collections.emptyList(), Collections.emptyList());
        this.affectedRows = affectedRows;
    }
}
