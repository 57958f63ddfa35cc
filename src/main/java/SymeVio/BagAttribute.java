/*
 * Copies a Bouncy Castle PKCS#12 attribute: its type OID becomes an ObjectId and each value is
 * re-read as an Asn1Object tag and contents, in set order.
 */
package SymeVio;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.Attribute;

/**
 * A PKCS#12 bag attribute: type and values.
 */
public class BagAttribute {
    public final ObjectId attrType;
    public final Vector<Asn1Object> attrValues = new Vector<>();

    public BagAttribute(Attribute attribute) {
        attrType = new ObjectId(attribute.getAttrType().getId());
        for (ASN1Encodable value : attribute.getAttrValues())
            attrValues.add(Asn1Object.of(value));
    }
}
