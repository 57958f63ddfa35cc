package SymeVio;

/**
 * A source of random bytes and of seed material.
 */
public abstract class RandomSource {
    public abstract void nextBytes(byte[] bytes);

    /**
     * Both methods fill the caller's array rather than returning a new one.
     */
    public abstract void nextSeed(byte[] bytes);
}
