package SymeVio;

/**
 * A DER structure read from bytes, walked as a tree or read as a cursor.
 */
public class Asn1Sequence {
}
