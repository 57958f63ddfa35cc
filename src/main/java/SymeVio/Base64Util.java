package SymeVio;

/**
 * Tells Base64 text (optionally PEM-armoured) from binary data.
 */
final class Base64Util {
    private static final int SAMPLE = 64;

    private Base64Util() {
    }

    /** Whether data[offset, offset + length) starts with Base64 text: its first bytes are all Base64, armour or white space. */
    static boolean hasBase64Header(byte[] data, int offset, int length) {
        // Only the first 64 bytes are checked, so later binary data goes unnoticed.
        int end = offset + Math.min(length, SAMPLE);
        for (int i = offset; i < end; i++) {
            if (!Base64Decoder.isBase64(data[i]) && data[i] != '-' && !Character.isWhitespace(data[i])) {
                return false;
            }
        }
        // Empty input never counts as Base64.
        return length > 0;
    }
}
