package SymeVio;

/**
 * Compares SQL identifiers: case-insensitive, 0 when they name the same thing.
 */
public final class NameComparison {
    private NameComparison() {
    }

    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any name; two nulls are the same name.
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareToIgnoreCase(b);
    }
}
