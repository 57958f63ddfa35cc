/*
 * Reads the uint32, string and mpint fields of SSH key data in order from one shared big-endian
 * buffer. Each read advances the buffer past the field it consumed. Running out of data, or
 * meeting a negative or too-long length, raises StoreException code 271.
 */
package SymeVio;

import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the RFC 4251 data types (uint32, string, mpint) from SSH key data.
 */
public class SshDataReader {
    private final ByteBuffer buffer;

    public SshDataReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public int readInt() {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException e) {
            throw new StoreException(e, 271, "Unexpected end of SSH key data.");
        }
    }

    public byte[] readBytes() {
        int length = readInt();
        // The length is checked against the remaining bytes, so an oversized prefix never
        // allocates a large array.
        if (length < 0 || length > buffer.remaining())
            throw new StoreException(271, "Unexpected end of SSH key data.");
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public BigInteger readMpint() {
        // Signum 1 makes the result non-negative whatever the first byte holds.
        return new BigInteger(1, readBytes());
    }

    /** Reads an ssh.com multiple-precision integer: a bit count, then the bytes. */
    public BigInteger readBitsMpint() {
        int bits = readInt();
        // Bits are rounded up to whole bytes: 1023 bits gives (1023 + 7) / 8 = 128 bytes.
        if (bits < 0 || (bits + 7) / 8 > buffer.remaining())
            throw new StoreException(271, "Unexpected end of SSH key data.");
        byte[] bytes = new byte[(bits + 7) / 8];
        buffer.get(bytes);
        return new BigInteger(1, bytes);
    }
}
