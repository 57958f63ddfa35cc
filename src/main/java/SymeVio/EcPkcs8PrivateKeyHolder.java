package SymeVio;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * An EC private key read from PKCS#8 DER.
 */
public class EcPkcs8PrivateKeyHolder extends KeyPairHolder {
    public EcPkcs8PrivateKeyHolder(byte[] data, String password) {
        super(() -> PrivateKeyInfo.getInstance(sequence(data)), 3);
    }
}
