/*
 * Holds a shared SQL NULL cell, an ObjectCell wrapping null.
 */
package SymeVio;

/**
 * Shared cells.
 */
public final class Cells {
    public static final SqlValue NULL = new ObjectCell(null);

    private Cells() {
    }
}
