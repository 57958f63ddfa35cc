package SymeVio;

/**
 * Marks a certificate and key store.
 */
public interface CertStore {
}
