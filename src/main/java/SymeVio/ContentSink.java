package SymeVio;

/**
 * Receives the signed content that the signature verifier reads.
 */
interface ContentSink extends ByteWriter {
}
