package SymeVio;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * An OCTET STRING; value holds its octets, joined if the encoding is constructed.
 */
class Asn1OctetString extends Asn1Value {
    void decode(byte[] der) {
        read(ASN1OctetString.getInstance(Asn1Object.parse(der)));
        // value is the same array as contents, not a copy.
        value = contents;
    }
}
