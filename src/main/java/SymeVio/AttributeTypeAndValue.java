package SymeVio;

/**
 * One type=value pair of a distinguished name.
 */
class AttributeTypeAndValue {
    final ObjectId attributeType;
    final Asn1Value attributeValue;

    AttributeTypeAndValue(org.bouncycastle.asn1.x500.AttributeTypeAndValue pair) {
        attributeType = new ObjectId(pair.getType().getId());
        // The value's string type stays in the inherited tag; value holds only the content octets.
        attributeValue = new Asn1Value(pair.getValue());
    }
}
