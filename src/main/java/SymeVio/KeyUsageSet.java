package SymeVio;

/**
 * The key usages of a certificate, indexed by RFC 5280 KeyUsage bit.
 */
public class KeyUsageSet {
    /**
     * Nine bits, digitalSignature (0) through decipherOnly (8).
     */
    final boolean[] usages = new boolean[9];

    /** Reads the KeyUsage BIT STRING octets; bit 0 is the high bit of the first octet. */
    public void parse(byte[] bits) {
        // Short input leaves the later usages false. Bit 8 is the high bit of the second octet.
        for (int i = 0; i < usages.length && i / 8 < bits.length; i++)
            usages[i] = (bits[i / 8] & (0x80 >> (i % 8))) != 0;
    }
}
