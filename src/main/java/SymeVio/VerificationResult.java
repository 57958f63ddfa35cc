package SymeVio;

/**
 * What a verified signer yields: digest algorithm and value, signer certificate, S/MIME capabilities.
 */
class VerificationResult {
    String digestAlgorithm;
    byte[] digest;
    X509CertWrapper signer;
    /**
     * Starts as an empty string, so it is never null unless assigned null.
     */
    String smimeCapabilities = "";
}
