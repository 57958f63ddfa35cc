package SymeVio;

/**
 * The values of an attribute.
 */
class Asn1ValueSet extends Asn1ItemSet {
    @Override
    Asn1Value item(int index) {
        // Throws ClassCastException if items holds something other than an Asn1Value.
        return (Asn1Value) items.get(index);
    }
}
