package SymeVio;

/**
 * A value that cannot be written in BER.
 */
class EncodingException extends Exception {
    EncodingException(String message) {
        super(message);
    }
}
