package SymeVio;

/**
 * An ASN.1 OCTET STRING.
 */
public class OctetString extends Asn1Object {
    public OctetString(byte[] contents) {
        // 4 is the universal ASN.1 tag of OCTET STRING.
        this.tag = 4;
        this.contents = contents;
    }
}
