/*
 * An unchecked store error carrying a numeric code. It is either given the code directly or
 * inherits it from a wrapped StoreException.
 */
package SymeVio;

/**
 * An unchecked error of the certificate and key stores, with a numeric error code.
 */
public class StoreException extends RuntimeException {
    private int code;

    public StoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    public StoreException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public StoreException(Throwable cause) {
        this(cause, messageOf(cause));
    }

    public StoreException(Throwable cause, String message) {
        super(message, cause);
        // A wrapped StoreException passes on its code; any other cause gives -1.
        this.code = cause instanceof StoreException ? ((StoreException) cause).getCode() : -1;
    }

    public int getCode() {
        return code;
    }

    public static String messageOf(Throwable e) {
        // Falls back to the simple class name when the exception has no message.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
