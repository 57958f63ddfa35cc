package SymeVio;

/**
 * Internal consistency checks; a failure is a programming error, not a query error.
 */
public final class Invariants {
    private Invariants() {
    }

    public static void check(boolean condition) {
        require(condition, "Internal check failed.");
    }

    /**
     * Returns with no effect when the condition holds; otherwise throws IllegalStateException with
     * this message.
     */
    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
