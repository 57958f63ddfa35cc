package SymeVio;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The DES key schedule and block encryption as static calls, over BouncyCastle's DESEngine.
 */
final class CipherRounds extends DESEngine {
    /**
     * Subclassing gives access to DESEngine's protected generateWorkingKey and desFunc.
     */
    private static final CipherRounds ENGINE = new CipherRounds();

    private CipherRounds() {
    }

    /** Writes the 32-word encryption schedule of the 8-byte DES key at key[offset] into roundKeys. */
    static void expandKey(byte[] key, int offset, int[] roundKeys) {
        // Only the 8 bytes at offset are copied, so key may be longer. roundKeys must hold at
        // least the 32 words of the schedule.
        int[] schedule = ENGINE.generateWorkingKey(true, Arrays.copyOfRange(key, offset, offset + 8));
        System.arraycopy(schedule, 0, roundKeys, 0, schedule.length);
    }

    /** Encrypts the 8-byte block in place. */
    static void encryptBlock(byte[] block, int[] roundKeys) {
        ENGINE.desFunc(roundKeys, block, 0, block, 0);
    }
}
