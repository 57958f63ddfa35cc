package SymeVio;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * An EC public key read from SubjectPublicKeyInfo DER.
 */
public class EcPublicKeyHolder extends KeyPairHolder {
    public EcPublicKeyHolder(byte[] data, String password) {
        super(() -> SubjectPublicKeyInfo.getInstance(sequence(data)), 3);
    }
}
