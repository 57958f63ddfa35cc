package SymeVio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Message digests by name: "sha1", "sha-256", "SHA256", "md5" and the like all name JDK digests.
 */
final class DigestHelper {
    private DigestHelper() {
    }

    /** The JDK name of a digest name in any of the styles above, e.g. "sha256" gives "SHA-256". */
    static String jdkName(String name) {
        String plain = name.toUpperCase(Locale.ROOT).replace("-", "");
        return plain.startsWith("SHA") ? "SHA-" + plain.substring(3) : plain;
    }

    static MessageDigest create(String name) throws CryptoException {
        try {
            return MessageDigest.getInstance(jdkName(name));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
    }

    static byte[] compute(String name, byte[] data) throws CryptoException {
        return create(name).digest(data);
    }
}
