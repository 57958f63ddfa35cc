package SymeVio;

import java.io.ByteArrayOutputStream;

/**
 * Collects BER bytes; wrap makes what was collected the contents of one tag-length-value.
 */
class BerEncoder {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    void writeBytes(byte[] bytes) {
        out.writeBytes(bytes);
    }

    /**
     * Only one-byte tags are written (tag numbers up to 30).
     */
    void wrap(int tag) throws EncodingException {
        // Low five bits of 31 mean the high tag number form, which needs more octets.
        if (tag < 0 || tag > 0xff || (tag & 0x1f) == 0x1f) {
            throw new EncodingException("The tag " + tag + " does not fit in one byte.");
        }
        byte[] contents = out.toByteArray();
        int length = contents.length;
        // The contents are already saved, so the buffer can hold tag, length and contents in that
        // order.
        out.reset();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            // Minimal length octets: 300 needs 2, giving 0x82 0x01 0x2C.
            int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.writeBytes(contents);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
