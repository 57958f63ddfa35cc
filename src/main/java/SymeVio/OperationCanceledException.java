package SymeVio;

/**
 * Thrown by a content sink when the user cancels the operation that feeds it.
 */
class OperationCanceledException extends RuntimeException {
    /**
     * Unchecked, so it passes through sink callbacks that declare no exceptions.
     */
    OperationCanceledException(String message) {
        super(message);
    }
}
