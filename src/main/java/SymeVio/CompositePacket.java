/*
 * Encodes and decodes a constructed element tagged 0x30 whose contents are a PacketHeader followed
 * by a ConfigBase body.
 */
package SymeVio;

/**
 * An element made of a header element followed by a body element.
 */
class CompositePacket extends BerElement {
    PacketHeader header = new PacketHeader();
    ConfigBase body = new ConfigBase();

    public CompositePacket() {
        tag = 0x30;
    }

    @Override
    public void encode(BerEncoder encoder) throws EncodingException {
        // Both parts go into a scratch encoder first, so wrap can write the tag and length around
        // the finished contents before they reach the caller's encoder.
        BerEncoder contents = new BerEncoder();
        this.header.encode(contents);
        this.body.encode(contents);
        contents.wrap(this.tag);
        encoder.writeBytes(contents.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] data, int offset) {
        // Decoding stops at the first part that fails, returning the offset where it stopped and
        // skipping finishDecode.
        int headerEnd = this.header.decode(data, offset);
        if (!this.header.decoded) {
            return headerEnd;
        }
        int bodyEnd = this.body.decode(data, headerEnd);
        if (!this.body.decoded) {
            return bodyEnd;
        }
        return this.finishDecode(data, bodyEnd);
    }
}
