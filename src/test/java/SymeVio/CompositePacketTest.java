/*
 * Checks that CompositePacket encodes to a fixed BER byte sequence and decodes it back, and that
 * it uses the long length form for long contents. decode returns the number of bytes it consumed,
 * or 0 on failure, and each part's decoded flag shows how far decoding got. The tests also cover
 * cut-short input and a sequence whose children run past its declared end.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CompositePacketTest {
    /**
     * Expected encoding of a packet whose header value is {5} and whose body is a fresh
     * LdapDefaults, as the first test builds it.
     */
    private static final byte[] ENCODED = { 0x30, 6, 2, 1, 5, 0x0a, 1, 22 };

    private static byte[] encode(CompositePacket packet) throws EncodingException {
        BerEncoder encoder = new BerEncoder();
        packet.encode(encoder);
        return encoder.toByteArray();
    }

    @Test
    void encodesAndDecodesTheSequence() throws EncodingException {
        CompositePacket packet = new CompositePacket();
        packet.header.value = new byte[] { 5 };
        packet.body = new LdapDefaults();
        assertArrayEquals(ENCODED, encode(packet));

        CompositePacket read = new CompositePacket();
        assertEquals(ENCODED.length, read.decode(ENCODED, 0));
        assertTrue(read.decoded);
        assertArrayEquals(new byte[] { 5 }, read.header.value);
        assertEquals(22, read.body.kind);
    }

    @Test
    void longContentsTakeTheLongLengthForm() throws EncodingException {
        CompositePacket packet = new CompositePacket();
        packet.header.value = new byte[300];
        Arrays.fill(packet.header.value, (byte) 7);
        byte[] bytes = encode(packet);
        // 300 is 0x012c, so the header's length is written as 0x82 and then two length bytes. The
        // outer length 0x0133 = 307 counts the header's 4 tag-and-length bytes, its 300 content
        // bytes and 3 more bytes for the default body.
        assertArrayEquals(new byte[] { 0x30, (byte) 0x82, 0x01, 0x33, 2, (byte) 0x82, 0x01, 0x2c }, Arrays.copyOf(bytes, 8));

        CompositePacket read = new CompositePacket();
        assertEquals(bytes.length, read.decode(bytes, 0));
        assertTrue(read.decoded);
        assertArrayEquals(packet.header.value, read.header.value);
    }

    @Test
    void truncatedInputIsNotDecoded() {
        // Every proper prefix, including the empty array, must return 0 and leave the packet
        // marked undecoded.
        for (int n = 0; n < ENCODED.length; n++) {
            CompositePacket read = new CompositePacket();
            assertEquals(0, read.decode(Arrays.copyOf(ENCODED, n), 0));
            assertFalse(read.decoded, "length " + n);
        }
    }

    @Test
    void childrenRunningPastTheSequenceAreNotDecoded() {
        byte[] bytes = ENCODED.clone();
        // An outer length of 3 covers only the header's three bytes, so the header decodes but the
        // body would run past the end of the sequence.
        bytes[1] = 3;
        CompositePacket read = new CompositePacket();
        read.decode(bytes, 0);
        assertTrue(read.header.decoded);
        assertFalse(read.decoded);
    }
}
