package SymeVio;

/**
 * Base of the join cursors.
 */
public abstract class CursorSupport {
}
