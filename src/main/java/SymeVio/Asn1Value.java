package SymeVio;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A DER element whose content octets are read as value.
 */
class Asn1Value extends Asn1Object {
    byte[] value;

    /**
     * Leaves value null until a subclass decode sets it.
     */
    Asn1Value() {
    }

    Asn1Value(ASN1Encodable element) {
        read(element);
        value = contents;
    }
}
