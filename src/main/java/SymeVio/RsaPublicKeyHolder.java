/*
 * Builds an RSA public key as a SubjectPublicKeyInfo from DER bytes, accepting that form or a bare
 * PKCS#1 RSAPublicKey.
 */
package SymeVio;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * An RSA public key read from PKCS#1 or SubjectPublicKeyInfo DER.
 */
public class RsaPublicKeyHolder extends KeyPairHolder {
    public RsaPublicKeyHolder(byte[] data, String password) {
        super(() -> {
            ASN1Sequence s = sequence(data);
            // A SubjectPublicKeyInfo begins with its AlgorithmIdentifier SEQUENCE, while an
            // RSAPublicKey begins with the modulus INTEGER. A bare key is wrapped with
            // rsaEncryption and NULL parameters.
            return s.getObjectAt(0) instanceof ASN1Sequence ? SubjectPublicKeyInfo.getInstance(s)
                : new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), s);
        }, 1);
    }
}
