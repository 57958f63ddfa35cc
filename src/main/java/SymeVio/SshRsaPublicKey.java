package SymeVio;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * An SSH "ssh-rsa" public key (e, n), read after its algorithm name.
 */
public class SshRsaPublicKey extends KeyPairHolder {
    public SshRsaPublicKey(SshDataReader reader, String password) {
        super(() -> {
            BigInteger e = reader.readMpint();
            // The false flag marks the key as public; n is the modulus and e is the exponent.
            return new RSAKeyParameters(false, reader.readMpint(), e);
        }, 1);
    }
}
