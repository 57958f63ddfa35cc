package SymeVio;

import java.util.List;

/**
 * A group or distinct key: the key cells, equal when all of them are.
 */
public class KeyCell extends ObjectCell {
    /**
     * Equality comes from ObjectCell, over the parts given here.
     */
    public KeyCell(List<SqlValue> parts) {
        super(parts);
    }
}
