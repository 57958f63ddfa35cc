package SymeVio;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A DSA public key read from SubjectPublicKeyInfo DER.
 */
public class DsaPublicKeyHolder extends KeyPairHolder {
    public DsaPublicKeyHolder(byte[] data, String password) {
        super(() -> SubjectPublicKeyInfo.getInstance(sequence(data)), 2);
    }
}
