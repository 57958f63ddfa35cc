package SymeVio;

/**
 * Writes a range of bytes.
 */
public interface ByteWriter {
    /**
     * Writes data buffer to a stream, starting from a position with the specified length.
     *
     * @param data the data buffer containing the bytes to write
     * @param offset the start position for the bytes to write
     * @param length the length of bytes to write
     */
    void write(byte[] data, int offset, int length);
}
