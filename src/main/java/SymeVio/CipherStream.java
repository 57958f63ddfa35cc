package SymeVio;

/**
 * A stream cipher in output feedback mode over a block transform: the keystream is the IV transformed
 * again and again, XORed into a window of the data.
 */
abstract class CipherStream {
    protected boolean hasKey;
    protected boolean hasIv;
    /** The feedback register; processBlock transforms it in place. */
    protected byte[] block;
    private final int offset;
    private final int length;
    private int used;

    /**
     * The register starts with the first ivSize bytes of iv; transform covers data[offset, offset + length).
     * Subclasses set the key and the flags after this constructor, so the keystream is made lazily.
     */
    protected CipherStream(byte[] iv, int blockSize, int ivSize, int offset, int length) {
        this.block = new byte[blockSize];
        // iv must hold ivSize bytes and ivSize must not exceed blockSize. The rest of the register
        // stays zero.
        System.arraycopy(iv, 0, this.block, 0, ivSize);
        // used starts full, so the first byte forces processBlock. The IV itself is never used as
        // keystream.
        this.used = blockSize;
        this.offset = offset;
        this.length = length;
    }

    protected abstract void processBlock() throws Exception;

    /** XORs the next keystream bytes into data[offset, offset + length), encrypting or decrypting it. */
    void transform(byte[] data) throws Exception {
        if (!hasKey || !hasIv) {
            throw new IllegalStateException("The key and IV must be set before the keystream is used.");
        }
        // The keystream position carries over between calls: a second call continues where the
        // first stopped, not from the IV.
        for (int i = offset; i < offset + length; i++) {
            if (used == block.length) {
                processBlock();
                used = 0;
            }
            data[i] ^= block[used++];
        }
    }
}
