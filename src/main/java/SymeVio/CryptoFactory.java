/*
 * Creates digests and checks RSA PKCS #1 v1.5 signatures for the signature verifier.
 * verifySignature finds the expected digest algorithm identifier for md and recovers the
 * DigestInfo from the signature with the RSA public key. It accepts the signature only when both
 * the algorithm OID and the digest bytes match.
 */
package SymeVio;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Creates digests and checks RSA PKCS #1 v1.5 signatures over a digest.
 */
final class CryptoFactory {
    private CryptoFactory() {
    }

    static DigestEngine createDigest(String name) throws CryptoException {
        return new DigestEngine(DigestHelper.create(name));
    }

    static byte[] getHash(DigestEngine engine) {
        return engine.hash;
    }

    /** Whether signature is key's PKCS #1 v1.5 signature of digest, a digest made with algorithm md. */
    static boolean verifySignature(RsaKey key, byte[] signature, byte[] digest, String md)
        throws CryptoException, GeneralSecurityException {
        org.bouncycastle.asn1.x509.AlgorithmIdentifier expected =
            new DefaultDigestAlgorithmIdentifierFinder().find(DigestHelper.jdkName(md));
        // An unknown digest name throws rather than returning false.
        if (expected == null) {
            throw new CryptoException("Unknown digest algorithm " + md + ".");
        }
        DigestInfo info = new DigestInfo();
        try {
            info.decode(RsaUtil.decryptSignature(signature, key.modulus, key.exponent));
        } catch (BadPaddingException e) {
            return false;
        }
        // Checking the OID as well rejects a digest that matches but was made with another
        // algorithm.
        return info.algorithm.algorithm.id.equals(expected.getAlgorithm().getId())
            && Arrays.equals(info.digest.value, digest);
    }
}
