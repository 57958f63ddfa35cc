package SymeVio;

/**
 * Receives notifications from a cursor source.
 */
public interface SourceListener {
}
