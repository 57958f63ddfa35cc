package SymeVio;

/**
 * The first element of a packet: an INTEGER, such as a message id, whose bytes are in value.
 */
class PacketHeader extends BerElement {
    PacketHeader() {
        // 0x02 is the universal tag of an ASN.1 INTEGER.
        tag = 0x02;
    }
}
