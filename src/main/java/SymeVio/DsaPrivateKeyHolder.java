package SymeVio;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

/**
 * A DSA private key read from OpenSSL DER (version, p, q, g, y, x) or PKCS#8.
 */
public class DsaPrivateKeyHolder extends KeyPairHolder {
    public DsaPrivateKeyHolder(byte[] data, String password) {
        super(() -> {
            ASN1Sequence s = sequence(data);
            return isPkcs8(s) ? PrivateKeyInfo.getInstance(s)
                : new DSAPrivateKeyParameters(integerAt(s, 5), new DSAParameters(integerAt(s, 1), integerAt(s, 2), integerAt(s, 3)));
        }, 2);
    }
}
