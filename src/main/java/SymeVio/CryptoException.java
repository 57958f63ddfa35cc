package SymeVio;

/**
 * A checked error of a cryptographic operation.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        // Uses the cause's message, which may be null.
        super(cause.getMessage(), cause);
    }
}
