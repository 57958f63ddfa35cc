/*
 * Checks that GzipHeaderParser consumes exactly one gzip member header: the ten fixed bytes plus
 * whichever extra, name, comment and header-CRC fields the flag byte selects. It must return the
 * offset where the raw deflate data begins, both for a whole buffer and when fed one byte at a
 * time. Each offset is confirmed by inflating from it and getting "hello" back.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class GzipHeaderParserTest {
    /**
     * The JDK writer emits no optional fields, so its header is exactly ten bytes, as the first
     * test expects.
     */
    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String inflate(byte[] member, int start) throws DataFormatException {
        // nowrap=true reads raw deflate with no zlib wrapper, which is what follows a gzip header;
        // 64 bytes is plenty for the short test text.
        Inflater inflater = new Inflater(true);
        inflater.setInput(member, start, member.length - start);
        byte[] text = new byte[64];
        return new String(text, 0, inflater.inflate(text), StandardCharsets.UTF_8);
    }

    /** A gzip member with a hand-built header carrying the optional fields that flags name. */
    private static byte[] member(int flags) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x1f, (byte) 0x8b, 8, (byte) flags, 1, 2, 3, 4, 0, 3 });
        if ((flags & GzipHeaderParser.FEXTRA) != 0) {
            // The extra-field length is little-endian: 44 + 1*256 = 300 bytes follow, so the whole
            // field takes 302 bytes.
            out.write(new byte[] { 44, 1 });
            out.write(new byte[300]);
        }
        if ((flags & GzipHeaderParser.FNAME) != 0) out.write(new byte[] { 'a', 'b', 0 });
        if ((flags & GzipHeaderParser.FCOMMENT) != 0) out.write(new byte[] { 'c', 0 });
        // The header CRC is the low 16 bits of a CRC32 over every header byte written so far,
        // stored low byte first; write(int) keeps only the low 8 bits of each value.
        if ((flags & GzipHeaderParser.FHCRC) != 0) {
            CRC32 crc = new CRC32();
            crc.update(out.toByteArray());
            out.write((int) crc.getValue());
            out.write((int) (crc.getValue() >> 8));
        }
        byte[] real = gzip("hello");
        // Appends the real member's deflate data and trailer after its ten-byte header, so the
        // hand-built member still decompresses to "hello".
        out.write(real, 10, real.length - 10);
        return out.toByteArray();
    }

    @Test
    void stopsWhereTheDeflateDataOfARealMemberStarts() throws Exception {
        byte[] member = gzip("hello");
        int end = new GzipHeaderParser().feed(member, 0, member.length);
        assertEquals(10, end);
        assertEquals("hello", inflate(member, end));
    }

    @Test
    void walksEveryMixOfOptionalFields() throws Exception {
        int[] fields = { GzipHeaderParser.FEXTRA, GzipHeaderParser.FNAME, GzipHeaderParser.FCOMMENT, GzipHeaderParser.FHCRC };
        // These sizes match the bytes member writes: 2 + 300 for the extra field, "ab\0", "c\0"
        // and two CRC bytes.
        int[] sizes = { 302, 3, 2, 2 };
        // The 16 values of mix cover every subset of the four flags; bit i of mix selects
        // fields[i].
        for (int mix = 0; mix < 16; mix++) {
            int flags = 0;
            int expected = 10;
            for (int i = 0; i < 4; i++) {
                if ((mix & (1 << i)) != 0) {
                    flags |= fields[i];
                    expected += sizes[i];
                }
            }
            byte[] member = member(flags);
            // The JDK reader confirms each hand-built member is a valid gzip stream before the
            // parser is tested on it.
            assertEquals("hello", new String(new GZIPInputStream(new ByteArrayInputStream(member)).readAllBytes(), StandardCharsets.UTF_8));
            GzipHeaderParser parser = new GzipHeaderParser();
            int end = 0;
            // Feeds one byte per call and stops at the first byte the parser does not take, which
            // marks the end of the header.
            while (end < member.length && parser.feed(member, end, 1) == 1) {
                end++;
            }
            assertEquals(expected, end, "flags " + flags);
            assertEquals(expected, new GzipHeaderParser().feed(member, 0, member.length));
            assertEquals("hello", inflate(member, end));
        }
    }
}
