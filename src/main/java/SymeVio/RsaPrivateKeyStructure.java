/*
 * Decodes PKCS#1 RSAPrivateKey DER and keeps its eight key integers. The fields stay null until
 * decode has run.
 */
package SymeVio;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * A PKCS#1 RSAPrivateKey: each INTEGER field as an Asn1Object.
 */
public class RsaPrivateKeyStructure {
    public Asn1Object modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient;

    public void decode(byte[] der) {
        // The version field is not kept. Each value is re-wrapped as an ASN1Integer built from the
        // parsed number, so every field holds the INTEGER form of that value.
        RSAPrivateKey key = Asn1Object.decode(der, RSAPrivateKey::getInstance);
        modulus = Asn1Object.of(new ASN1Integer(key.getModulus()));
        publicExponent = Asn1Object.of(new ASN1Integer(key.getPublicExponent()));
        privateExponent = Asn1Object.of(new ASN1Integer(key.getPrivateExponent()));
        prime1 = Asn1Object.of(new ASN1Integer(key.getPrime1()));
        prime2 = Asn1Object.of(new ASN1Integer(key.getPrime2()));
        exponent1 = Asn1Object.of(new ASN1Integer(key.getExponent1()));
        exponent2 = Asn1Object.of(new ASN1Integer(key.getExponent2()));
        coefficient = Asn1Object.of(new ASN1Integer(key.getCoefficient()));
    }
}
