package SymeVio;

import org.bouncycastle.asn1.pkcs.Pfx;

/**
 * A PKCS#12 PFX: the authenticated safe it carries (the MAC is not checked).
 */
public class Pkcs12Pfx {
    public Pkcs7ContentInfo authSafe;

    public void decode(byte[] der) {
        // Only authSafe is kept; macData is not read.
        authSafe = new Pkcs7ContentInfo(Asn1Object.decode(der, Pfx::getInstance).getAuthSafe());
    }
}
