package SymeVio;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

/**
 * A DSA key from XML key values; private when X is given.
 */
public class DsaKeyEntry extends KeyPairHolder {
    public DsaKeyEntry(DsaKeyParams k, String password) {
        super(() -> {
            DSAParameters params = new DSAParameters(new BigInteger(1, k.p), new BigInteger(1, k.q), new BigInteger(1, k.g));
            return k.x == null ? new DSAPublicKeyParameters(new BigInteger(1, k.y), params)
                : new DSAPrivateKeyParameters(new BigInteger(1, k.x), params);
        }, 2);
    }
}
