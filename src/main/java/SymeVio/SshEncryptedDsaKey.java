package SymeVio;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

/**
 * An ssh.com DSA private key blob, already decrypted: a length, a zero word, then p, g, q, y, x.
 */
public class SshEncryptedDsaKey extends KeyPairHolder {
    public SshEncryptedDsaKey(byte[] data, String password) {
        super(() -> {
            // The outer reader only strips the length-prefixed blob, and all reads below use the
            // inner blob.
            SshDataReader r = new SshDataReader(new SshDataReader(data).readBytes());
            // Only a leading zero word is accepted.
            if (r.readInt() != 0)
                throw new StoreException(271, "Cannot open certificate store: unsupported DSA key parameters.");
            BigInteger p = r.readBitsMpint();
            // In this blob g comes before q, while DSAParameters takes (p, q, g).
            BigInteger g = r.readBitsMpint();
            BigInteger q = r.readBitsMpint();
            // y is skipped; x follows it.
            r.readBitsMpint();
            return new DSAPrivateKeyParameters(r.readBitsMpint(), new DSAParameters(p, q, g));
        }, 2);
    }
}
