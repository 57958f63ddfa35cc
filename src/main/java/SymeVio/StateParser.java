package SymeVio;

/**
 * Hands input to a state machine in pieces of the size that the current state asks for with
 * expect(n). The count stays until a state changes it; a count of 0 ends the parse.
 */
abstract class StateParser {
    /**
     * The count starts at 0, so feed takes nothing until a subclass calls expect.
     */
    private int expected;
    private ByteQueue pending = new ByteQueue();

    protected void expect(int count) {
        expected = count;
    }

    protected abstract void onData(byte[] packet, int offset, int inputSize);

    /**
     * Takes input until the parse ends and returns how many bytes it took. Bytes that do not yet
     * fill the expected piece are kept for the next call.
     */
    public int feed(byte[] data, int offset, int length) {
        int pos = offset;
        int end = offset + length;
        // The loop also stops when onData sets a count of 0, and then fewer than length bytes are
        // reported as taken.
        while (expected > 0 && pos < end) {
            // For example, with a count of 4, feeding 3 bytes keeps all 3; a later feed of 5 bytes
            // completes the piece with 1 byte and goes on with the same count.
            int count = Math.min(expected - pending.size(), end - pos);
            pending.add(data, pos, count);
            pos += count;
            if (pending.size() == expected) {
                onData(pending.take(expected), 0, expected);
            }
        }
        return pos - offset;
    }
}
