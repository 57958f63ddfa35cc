package SymeVio;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.DSAParameter;

/**
 * DSA domain parameters p, q and g, each as an Asn1Object.
 */
public class DsaParameters {
    public Asn1Object p, q, g;

    public void decode(byte[] der) {
        DSAParameter params = Asn1Object.decode(der, DSAParameter::getInstance);
        p = Asn1Object.of(new ASN1Integer(params.getP()));
        q = Asn1Object.of(new ASN1Integer(params.getQ()));
        g = Asn1Object.of(new ASN1Integer(params.getG()));
    }
}
