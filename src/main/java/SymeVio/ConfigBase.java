package SymeVio;

import java.math.BigInteger;

/**
 * The body of a packet: an ENUMERATED element whose value is the kind of configuration it carries.
 */
class ConfigBase extends BerElement {
    int kind;

    ConfigBase() {
        // 0x0a is the universal ENUMERATED tag.
        tag = 0x0a;
    }

    @Override
    public void encode(BerEncoder encoder) throws EncodingException {
        // Minimal two's-complement bytes, e.g. kind 255 encodes as 00 FF and kind 1 as 01.
        value = BigInteger.valueOf(kind).toByteArray();
        super.encode(encoder);
    }

    @Override
    protected int decodeContents(byte[] data, int offset) {
        int end = super.decodeContents(data, offset);
        // An empty value marks the element as not decoded and consumes nothing.
        if (value.length == 0) {
            decoded = false;
            return offset;
        }
        kind = new BigInteger(value).intValue();
        return end;
    }
}
