/*
 * Decodes DER PKCS#12 PBE parameters through Bouncy Castle into a salt, kept as an OCTET STRING,
 * and an iteration count.
 */
package SymeVio;

import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;

/**
 * PKCS#12 PBE parameters: salt and iteration count.
 */
public class PbeParameters {
    public Asn1Object salt;
    public IntegerValue iterations;

    public void decode(byte[] der) {
        PKCS12PBEParams params = Asn1Object.decode(der, PKCS12PBEParams::getInstance);
        salt = new OctetString(params.getIV());
        // intValueExact throws ArithmeticException for a count beyond int range.
        iterations = new IntegerValue(params.getIterations().intValueExact());
    }
}
