package SymeVio;

/**
 * The DSA private value x, an INTEGER, as held in a PKCS#8 key.
 */
public class DsaPrivateKeyValue extends Asn1Object {
    public void decode(byte[] der) {
        read(decode(der, org.bouncycastle.asn1.ASN1Integer::getInstance));
    }
}
