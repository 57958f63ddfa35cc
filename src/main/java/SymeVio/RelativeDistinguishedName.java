package SymeVio;

import java.util.Vector;

import org.bouncycastle.asn1.x500.RDN;

/**
 * One RDN of a distinguished name: its AttributeTypeAndValue pairs.
 */
class RelativeDistinguishedName {
    final Vector attributes = new Vector();

    RelativeDistinguishedName(RDN rdn) {
        // Pairs keep the RDN's order, and a multi-valued RDN gives several entries.
        for (org.bouncycastle.asn1.x500.AttributeTypeAndValue pair : rdn.getTypesAndValues()) {
            attributes.add(new AttributeTypeAndValue(pair));
        }
    }
}
