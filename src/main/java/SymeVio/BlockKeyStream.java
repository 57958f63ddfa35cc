/*
 * Wraps a CipherStream whose block step runs CipherRounds.encryptBlock over the stream's block,
 * using 32 round keys expanded once from the key.
 */
package SymeVio;

class BlockKeyStream extends CipherStream {
    private int[] roundKeys = new int[32];

    BlockKeyStream(byte[] key, byte[] iv, int offset, int length) {
        super(iv, 8, 8, offset, length);
        CipherRounds.expandKey(key, 0, this.roundKeys);
        this.hasKey = true;
        this.hasIv = true;
    }

    @Override
    protected void processBlock() throws Exception {
        CipherRounds.encryptBlock(this.block, this.roundKeys);
    }
}
