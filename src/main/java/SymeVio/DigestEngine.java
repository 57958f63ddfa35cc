package SymeVio;

import java.security.MessageDigest;

/**
 * A running message digest fed in blocks; the hash is kept after the final block.
 */
class DigestEngine {
    private final MessageDigest digest;
    byte[] hash;

    DigestEngine(MessageDigest digest) {
        this.digest = digest;
    }

    /** Adds input[offset, offset + length) to the digest; the output buffer is left as it is. */
    void transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) {
        digest.update(input, offset, length);
    }

    void transformFinalBlock(byte[] input, int offset, int length) {
        digest.update(input, offset, length);
        hash = digest.digest();
    }
}
