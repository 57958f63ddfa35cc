/*
 * Derives key and IV bytes from a password, salt and hash algorithm with Bouncy Castle's PKCS#12
 * generator. All three setters must run first, and each generateKey or generateIv call builds a
 * fresh generator from the current values.
 */
package SymeVio;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The PKCS#12 (RFC 7292 appendix B) derivation of keys and IVs from a password.
 */
public class Pkcs12KeyGenerator {
    private byte[] salt;
    private String hashAlgorithm;
    private byte[] password;

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setHashAlgorithm(String name) {
        hashAlgorithm = name;
    }

    /** Sets the password. "\0" stands for an empty password encoded as its terminator alone (00 00). */
    public void setPassword(String password) {
        // PKCS12PasswordToBytes gives big-endian UTF-16 followed by a two-byte zero terminator, so
        // "ab" becomes 00 61 00 62 00 00.
        this.password = password.equals("\0") ? new byte[2]
            : PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray());
    }

    public byte[] generateKey(int iterations, int length) {
        // Lengths are in bytes and the generator takes bits: 24 bytes asks for 192.
        return ((KeyParameter) generator(iterations).generateDerivedParameters(length * 8)).getKey();
    }

    public byte[] generateIv(int iterations, int length) {
        // A zero key size makes the derived parameters carry only the IV.
        return ((ParametersWithIV) generator(iterations).generateDerivedParameters(0, length * 8)).getIV();
    }

    private PKCS12ParametersGenerator generator(int iterations) {
        PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(digest());
        generator.init(password, salt, iterations);
        return generator;
    }

    private Digest digest() {
        Digest digest = org.bouncycastle.jcajce.provider.util.DigestFactory.getDigest(DigestHelper.jdkName(hashAlgorithm));
        // DigestFactory returns null for a name it does not know, which surfaces as StoreException
        // 271.
        if (digest == null)
            throw new StoreException(271, "Unsupported PKCS#12 hash algorithm: " + hashAlgorithm);
        return digest;
    }
}
