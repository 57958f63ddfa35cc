package SymeVio;

import java.security.GeneralSecurityException;

/**
 * Verifies RSA signatures over a digest with a public key.
 */
class RsaSigner {
    private RsaKey key;

    void init(RsaKey key) {
        this.key = key;
    }

    /**
     * Whether signature signs digest (made with algorithm md). pss selects RSASSA-PSS, with its mask
     * digest, salt length and trailer; only PKCS #1 v1.5 (pss false) is supported.
     */
    boolean verify(byte[] digest, String md, byte[] signature, boolean pss, String mgfDigest,
        int saltLength, boolean explicitTrailer) throws CryptoException, GeneralSecurityException {
        // PSS is refused before the key is used, so it fails even when init was never called.
        if (pss) {
            throw new CryptoException("RSASSA-PSS signatures are not supported.");
        }
        // The arguments go in a different order from this method's: key, signature, digest, then
        // md.
        return CryptoFactory.verifySignature(key, signature, digest, md);
    }
}
