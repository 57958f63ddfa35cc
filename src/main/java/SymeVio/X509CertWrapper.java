package SymeVio;

/**
 * An X.509 certificate read from PEM or DER.
 */
public class X509CertWrapper {
}
