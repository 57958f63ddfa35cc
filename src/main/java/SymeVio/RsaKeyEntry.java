package SymeVio;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * An RSA key from XML key values; private when D, P and Q are given.
 */
public class RsaKeyEntry extends KeyPairHolder {
    public RsaKeyEntry(RsaKeyParams k, String password) {
        super(() -> {
            // Signum 1 reads the bytes as unsigned, so a leading high bit cannot make a value
            // negative.
            BigInteger n = new BigInteger(1, k.modulus);
            BigInteger e = new BigInteger(1, k.publicExponent);
            // Only the private exponent decides. When it is set, P and Q must also be set, or new
            // BigInteger throws.
            return k.privateExponent == null ? new RSAKeyParameters(false, n, e)
                : rsa(n, e, new BigInteger(1, k.privateExponent), new BigInteger(1, k.p), new BigInteger(1, k.q));
        }, 1);
    }
}
