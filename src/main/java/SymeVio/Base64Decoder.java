package SymeVio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Decodes Base64 text fed in pieces, keeping an unfinished quartet for the next piece; PEM armour lines
 * and white space are skipped.
 */
class Base64Decoder {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean inArmour;

    static boolean isBase64(byte b) {
        return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
            || b == '+' || b == '/' || b == '=';
    }

    /** Decodes data[offset, offset + length) and returns the bytes of every quartet completed so far. */
    byte[] decode(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            byte b = data[i];
            // A dash starts an armour line such as a BEGIN header; everything up to the line end
            // is ignored.
            if (b == '-') {
                inArmour = true;
            } else if (b == '\r' || b == '\n') {
                // A line end closes the armour line, so text on the next line counts again.
                inArmour = false;
            } else if (!inArmour && isBase64(b)) {
                pending.write(b);
            }
        }
        byte[] text = pending.toByteArray();
        // Only whole quartets are decoded. Ten characters decode 8 into 6 bytes and keep 2 for the
        // next call.
        int whole = text.length - text.length % 4;
        pending.reset();
        pending.write(text, whole, text.length - whole);
        return Base64.getDecoder().decode(Arrays.copyOf(text, whole));
    }
}
