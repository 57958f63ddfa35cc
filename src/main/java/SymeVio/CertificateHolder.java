package SymeVio;

/**
 * A certificate of a store, decoded from DER.
 */
public class CertificateHolder {
    public X509Structure x509;

    /**
     * Replaces any earlier certificate. Calling getEncoded before decode throws
     * NullPointerException.
     */
    public void decode(byte[] der) {
        x509 = new X509Structure(der);
    }

    public byte[] getEncoded() {
        return x509.encoded;
    }
}
