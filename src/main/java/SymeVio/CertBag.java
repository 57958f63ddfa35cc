package SymeVio;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * A PKCS#12 CertBag: certificate type and the certificate octets.
 */
public class CertBag {
    public final ObjectId certId;
    public final AnyValue certValue;

    public CertBag(org.bouncycastle.asn1.pkcs.CertBag bag) {
        certId = new ObjectId(bag.getCertId().getId());
        // certValue must be an OCTET STRING, or getInstance throws; only its octets are kept.
        certValue = new AnyValue(new OctetString(ASN1OctetString.getInstance(bag.getCertValue()).getOctets()));
    }
}
