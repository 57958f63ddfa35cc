package SymeVio;

import java.util.Vector;

import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * The PKCS#12 authenticated safe: a list of Pkcs7ContentInfo.
 */
public class AuthenticatedSafe extends Vector {
    public void decode(byte[] der) {
        // Appends in encoded order to any entries already present; malformed input raises
        // StoreException 271.
        for (ContentInfo info : Asn1Object.decode(der, org.bouncycastle.asn1.pkcs.AuthenticatedSafe::getInstance).getContentInfo())
            add(new Pkcs7ContentInfo(info));
    }
}
