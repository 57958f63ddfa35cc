package SymeVio;

/**
 * Thrown by a content sink to abort the operation that feeds it.
 */
class OperationAbortedException extends RuntimeException {
    /**
     * Unchecked, so it passes through sink callbacks that declare no exceptions.
     */
    OperationAbortedException(String message) {
        super(message);
    }
}
