package SymeVio;

import java.math.BigInteger;

/**
 * A PuTTY "ssh-rsa" key: public blob (e, n) and private blob (d, p, q, iqmp).
 */
public class SshRsaPrivateKey extends KeyPairHolder {
    public SshRsaPrivateKey(SshDataReader publicData, SshDataReader privateData, String password) {
        super(() -> {
            // e comes before n in the public blob, so it is read first into a local; iqmp is left
            // unread.
            BigInteger e = publicData.readMpint();
            return rsa(publicData.readMpint(), e, privateData.readMpint(), privateData.readMpint(), privateData.readMpint());
        }, 1);
    }
}
