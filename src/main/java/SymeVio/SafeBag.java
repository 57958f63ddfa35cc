/*
 * Turns a parsed PKCS#12 SafeBag into this package's form. The bag type decides how the value is
 * read, and each bag attribute is wrapped in a BagAttribute in encoded order.
 */
package SymeVio;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * A PKCS#12 SafeBag: a CertBag, a ShroudedKeyBag or, for other bag types, an Asn1Object, with its attributes.
 */
public class SafeBag {
    public final AnyValue bagValue;
    public final Attributes bagAttributes = new Attributes();

    /** The bag attributes (BagAttribute). */
    public static class Attributes {
        public final Vector elements = new Vector();
    }

    public SafeBag(org.bouncycastle.asn1.pkcs.SafeBag bag) {
        ASN1Encodable value = bag.getBagValue();
        // Only certificate bags and shrouded-key bags are parsed further. Any other bag type,
        // plain key bags included, keeps its value as a generic Asn1Object.
        if (PKCSObjectIdentifiers.certBag.equals(bag.getBagId()))
            bagValue = new AnyValue(new CertBag(org.bouncycastle.asn1.pkcs.CertBag.getInstance(value)));
        else if (PKCSObjectIdentifiers.pkcs8ShroudedKeyBag.equals(bag.getBagId()))
            bagValue = new AnyValue(new ShroudedKeyBag(EncryptedPrivateKeyInfo.getInstance(value)));
        else
            bagValue = new AnyValue(Asn1Object.of(value));
        // Bag attributes are optional, so a bag without them leaves the list empty.
        if (bag.getBagAttributes() != null)
            for (ASN1Encodable attribute : bag.getBagAttributes())
                bagAttributes.elements.add(new BagAttribute(Attribute.getInstance(attribute)));
    }
}
