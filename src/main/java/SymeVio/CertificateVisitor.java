package SymeVio;

/**
 * Receives each certificate of a store in turn.
 */
public interface CertificateVisitor {
    /**
     * Called for each certificate with its PEM encoding. hasPrivateKey tells whether the store
     * also holds its key.
     */
    void visit(byte[] pem, String subject, String issuer, String serialNumber, boolean hasPrivateKey) throws Exception;
}
