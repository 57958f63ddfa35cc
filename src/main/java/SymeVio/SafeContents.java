/*
 * A Vector of SafeBag entries read from one DER SafeContents sequence.
 */
package SymeVio;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * PKCS#12 SafeContents: a list of SafeBag.
 */
public class SafeContents extends Vector {
    /**
     * Appends to whatever the vector already holds. Each element must parse as a SafeBag sequence.
     */
    public void decode(byte[] der) {
        for (ASN1Encodable bag : Asn1Object.decode(der, ASN1Sequence::getInstance))
            add(new SafeBag(org.bouncycastle.asn1.pkcs.SafeBag.getInstance(bag)));
    }
}
