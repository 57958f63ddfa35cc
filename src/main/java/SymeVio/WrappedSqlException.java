package SymeVio;

/**
 * A wrapped store exception with root cause and error code.
 */
public class WrappedSqlException extends RuntimeException {
    private int errorCode;

    /**
     * Walks past every StoreException layer. The result is null when the chain ends in one.
     */
    private static Throwable rootCause(Throwable cause) {
        while (cause != null && cause instanceof StoreException) {
            cause = cause.getCause();
        }

        return cause;
    }

    public WrappedSqlException(StoreException cause) {
        // Keeps the root cause rather than the chain
        super(cause.getMessage(), rootCause(cause));
        // The code comes from the outermost exception, not from the root cause.
        this.errorCode = cause.getCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
