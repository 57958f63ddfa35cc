package SymeVio;

/**
 * Resolves the classes of a cursor source when its columns are described.
 */
public interface SourceResolver {
}
