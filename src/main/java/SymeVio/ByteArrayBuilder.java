/*
 * Works directly on the inherited buf and count of ByteArrayOutputStream, so searches and edits
 * act on the bytes written so far without copying them first.
 */
package SymeVio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growable byte buffer that can also search, cut and replace byte runs.
 */
class ByteArrayBuilder extends ByteArrayOutputStream {
    /** Appends data[start, end). */
    void appendRange(byte[] data, int start, int end) {
        write(data, start, end - start);
    }

    void append(byte[] data) {
        writeBytes(data);
    }

    int length() {
        // count is the number of valid bytes; buf may be longer.
        return count;
    }

    int indexOf(byte[] pattern) {
        // The search is bounded by count, not buf.length, so stale bytes past the end are never
        // matched.
        return indexOf(buf, count, pattern, 0);
    }

    /** Removes bytes [start, end), or up to the end of the buffer if it is shorter. */
    void removeRange(int start, int end) {
        // The tail is shifted left over the gap. For example, with count 10, removeRange(2, 5)
        // moves bytes 5 to 9 down to 2 and leaves count at 7.
        end = Math.min(end, count);
        System.arraycopy(buf, end, buf, start, count - end);
        count -= end - start;
    }

    byte[] copyRange(int start, int end) {
        if (end > count) {
            throw new IndexOutOfBoundsException("Range end " + end + " past length " + count);
        }
        return Arrays.copyOfRange(buf, start, end);
    }

    void replaceAll(byte[] from, byte[] to) {
        // It works on a snapshot because reset and the writes reuse the same buf. Matches do not
        // overlap and are taken left to right, so replacing "aa" with "b" in "aaa" gives "ba".
        byte[] old = toByteArray();
        reset();
        int start = 0;
        for (int at; (at = indexOf(old, old.length, from, start)) >= 0; start = at + from.length) {
            write(old, start, at - start);
            writeBytes(to);
        }
        write(old, start, old.length - start);
    }

    /**
     * Plain scan that returns the first i where the whole pattern fits before length and matches,
     * or -1.
     */
    private static int indexOf(byte[] data, int length, byte[] pattern, int from) {
        outer:
        for (int i = from; i + pattern.length <= length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
