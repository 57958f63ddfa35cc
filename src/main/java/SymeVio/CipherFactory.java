package SymeVio;

/**
 * Creates and configures KeyAlgo ciphers by short name ("3des", "rc2", "aes").
 */
public final class CipherFactory {
    private CipherFactory() {
    }

    /**
     * Names match case-sensitively, so "AES" is rejected. Any other name throws StoreException,
     * and a null name throws NullPointerException.
     */
    public static KeyAlgo create(String name) {
        switch (name) {
        case "3des":
            return new KeyAlgo("DESede");
        case "rc2":
            return new KeyAlgo("RC2");
        case "aes":
            return new KeyAlgo("AES");
        default:
            throw new StoreException(271, "Unsupported cipher: " + name);
        }
    }

    /** Mode 2 is CBC; any other value is ECB. */
    public static void setMode(KeyAlgo cipher, int mode) {
        cipher.mode = mode == 2 ? "CBC" : "ECB";
    }

    /** Padding 1 is PKCS#5; any other value is none. */
    public static void setPadding(KeyAlgo cipher, int padding) {
        cipher.padding = padding == 1 ? "PKCS5Padding" : "NoPadding";
    }

    public static void setEffectiveKeyBits(KeyAlgo cipher, int bits) {
        cipher.effectiveKeyBits = bits;
    }
}
