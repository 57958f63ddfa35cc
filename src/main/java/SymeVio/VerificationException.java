package SymeVio;

/**
 * A failed signature verification, with a numeric error code.
 */
class VerificationException extends StoreException {
    VerificationException(int code, String message) {
        super(code, message);
    }

    VerificationException(Throwable cause, int code, String message) {
        // Keeps the underlying failure as the cause, alongside the code.
        super(cause, code, message);
    }
}
