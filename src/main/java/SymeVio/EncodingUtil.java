package SymeVio;

/**
 * Byte, text and encoding helpers of the certificate stores.
 */
public final class EncodingUtil {
    private EncodingUtil() {
    }
}
