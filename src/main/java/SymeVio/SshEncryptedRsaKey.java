package SymeVio;

import java.math.BigInteger;

/**
 * An ssh.com RSA private key blob, already decrypted: a length, then e, d, n, u, p, q.
 */
public class SshEncryptedRsaKey extends KeyPairHolder {
    public SshEncryptedRsaKey(byte[] data, String password) {
        super(() -> {
            SshDataReader r = new SshDataReader(new SshDataReader(data).readBytes());
            BigInteger e = r.readBitsMpint();
            BigInteger d = r.readBitsMpint();
            BigInteger n = r.readBitsMpint();
            // u is read only to reach p and q.
            r.readBitsMpint();
            return rsa(n, e, d, r.readBitsMpint(), r.readBitsMpint());
        }, 1);
    }
}
