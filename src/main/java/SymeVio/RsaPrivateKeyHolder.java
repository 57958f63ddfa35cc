/*
 * Builds an RSA private key from DER bytes, accepting either a PKCS#8 PrivateKeyInfo or a bare
 * PKCS#1 RSAPrivateKey.
 */
package SymeVio;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * An RSA private key read from PKCS#1 or PKCS#8 DER.
 */
public class RsaPrivateKeyHolder extends KeyPairHolder {
    public RsaPrivateKeyHolder(byte[] data, String password) {
        super(() -> {
            ASN1Sequence s = sequence(data);
            // A bare PKCS#1 sequence is wrapped with the rsaEncryption identifier and NULL
            // parameters, so both forms come out as a PrivateKeyInfo.
            return isPkcs8(s) ? PrivateKeyInfo.getInstance(s)
                : new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), s);
        }, 1);
    }
}
