/*
 * Supplies random bytes from a single SecureRandom, created when the instance is built. Seed
 * requests are served the same way as ordinary requests.
 */
package SymeVio;

import java.security.SecureRandom;

/**
 * A random source backed by SecureRandom.
 */
public class SecureRandomSource extends RandomSource {
    private SecureRandom random = null;

    public SecureRandomSource() {
        random = new SecureRandom();
    }

    @Override
    public void nextBytes(byte[] bytes) {
        this.random.nextBytes(bytes);
    }

    @Override
    public void nextSeed(byte[] bytes) {
        this.nextBytes(bytes);
    }

    /**
     * Fills a temporary buffer of length bytes and copies it to target at offset; a negative
     * length fails on the allocation, and a range beyond target fails in arraycopy.
     */
    public void fillRange(byte[] target, int offset, int length) {
        byte[] bytes = new byte[length];
        this.nextBytes(bytes);
        System.arraycopy(bytes, 0, target, offset, length);
    }
}
