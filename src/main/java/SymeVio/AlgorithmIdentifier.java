package SymeVio;

/**
 * An algorithm identifier: OID and optional parameters.
 */
public class AlgorithmIdentifier {
}
