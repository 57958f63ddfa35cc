package SymeVio;

/**
 * Key, certificate and PEM helpers of the certificate stores.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }
}
