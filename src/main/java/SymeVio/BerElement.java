package SymeVio;

import java.util.Arrays;

/**
 * A BER tag-length-value element of definite length. A primitive element keeps its contents in
 * value; a constructed one overrides encode and decodeContents.
 */
abstract class BerElement {
    protected int tag;
    /**
     * Empty rather than null, so encode before any decode writes zero-length contents.
     */
    protected byte[] value = new byte[0];
    boolean decoded;
    private int contentEnd;

    public void encode(BerEncoder encoder) throws EncodingException {
        BerEncoder contents = new BerEncoder();
        contents.writeBytes(value);
        // Fails for multi-octet tags, which wrap refuses.
        contents.wrap(tag);
        encoder.writeBytes(contents.toByteArray());
    }

    /**
     * Reads the element at offset and returns where reading stopped. decoded is false when the tag
     * differs or the element is not all in data; then nothing past offset was taken.
     */
    public int decode(byte[] data, int offset) {
        decoded = false;
        // Needs at least a tag and a length octet; only a one-octet tag is compared.
        if (offset + 2 > data.length || (data[offset] & 0xff) != tag) {
            return offset;
        }
        int pos = offset + 1;
        int length = data[pos++] & 0xff;
        if (length >= 0x80) {
            int count = length & 0x7f;
            // A count of 0 is the indefinite form, which is refused; at most 4 length octets are
            // read.
            if (count == 0 || count > 4 || pos + count > data.length) {
                return offset;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[pos++] & 0xff);
            }
        }
        // Four octets with the top bit set give a negative length. Subtracting avoids overflow of
        // pos + length.
        if (length < 0 || length > data.length - pos) {
            return offset;
        }
        // Must be set before decodeContents, since finishDecode compares against it.
        contentEnd = pos + length;
        return decodeContents(data, pos);
    }

    protected int decodeContents(byte[] data, int offset) {
        value = Arrays.copyOfRange(data, offset, contentEnd);
        return finishDecode(data, contentEnd);
    }

    /**
     * The element is decoded when its contents end exactly where its length says.
     */
    int finishDecode(byte[] data, int offset) {
        // A constructed element whose children stop short of, or run past, the contents is not
        // decoded.
        decoded = offset == contentEnd;
        return offset;
    }
}
