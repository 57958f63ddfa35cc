/*
 * Wraps a Bouncy Castle ContentInfo, choosing the wrapper type for its content by the content type
 * OID and storing it in an AnyValue.
 */
package SymeVio;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * A PKCS#7 ContentInfo whose content is DataContent, EncryptedData or, for other types, an Asn1Object.
 */
public class Pkcs7ContentInfo {
    public final AnyValue content;

    public Pkcs7ContentInfo(ContentInfo info) {
        // Data is unwrapped from its OCTET STRING to raw bytes, encryptedData is parsed into the
        // library's EncryptedData, and any other type is kept as generic ASN.1.
        if (PKCSObjectIdentifiers.data.equals(info.getContentType()))
            content = new AnyValue(new DataContent(ASN1OctetString.getInstance(info.getContent()).getOctets()));
        else if (PKCSObjectIdentifiers.encryptedData.equals(info.getContentType()))
            content = new AnyValue(new EncryptedData(org.bouncycastle.asn1.pkcs.EncryptedData.getInstance(info.getContent())));
        else
            content = new AnyValue(Asn1Object.of(info.getContent()));
    }
}
