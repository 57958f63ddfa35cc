/*
 * Keeps bytes in one ByteBuffer that stays in write mode: position is the byte count, and take
 * flips, reads and compacts.
 */
package SymeVio;

import java.nio.ByteBuffer;

/**
 * A growable first-in first-out byte buffer.
 */
class ByteQueue {
    private ByteBuffer bytes = ByteBuffer.allocate(64);

    void add(byte[] data, int offset, int length) {
        if (bytes.remaining() < length) {
            // Grows to at least double the capacity, or to the exact size needed if that is
            // larger.
            ByteBuffer grown = ByteBuffer.allocate(Math.max(2 * bytes.capacity(), bytes.position() + length));
            bytes.flip();
            grown.put(bytes);
            bytes = grown;
        }
        bytes.put(data, offset, length);
    }

    int size() {
        return bytes.position();
    }

    byte[] take(int count) {
        byte[] head = new byte[count];
        // compact moves the unread bytes to the front and puts the buffer back in write mode.
        bytes.flip();
        bytes.get(head);
        bytes.compact();
        return head;
    }
}
