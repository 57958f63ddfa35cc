/*
 * Copies a Bouncy Castle CMS attribute: its type OID becomes an ObjectId and each value becomes an
 * Asn1Value, in set order.
 */
package SymeVio;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.Attribute;

/**
 * A CMS attribute: type and set of values.
 */
class Asn1Attribute {
    final ObjectId type;
    final Asn1ValueSet values = new Asn1ValueSet();

    Asn1Attribute(Attribute attribute) {
        type = new ObjectId(attribute.getAttrType().getId());
        for (ASN1Encodable value : attribute.getAttrValues()) {
            values.items.add(new Asn1Value(value));
        }
    }
}
