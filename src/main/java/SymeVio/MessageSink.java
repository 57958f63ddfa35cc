package SymeVio;

/**
 * A sink that a protocol writer sends its messages to.
 */
public interface MessageSink {
}
