package SymeVio;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

/**
 * A PKCS #1 RSAPublicKey: modulus and public exponent as INTEGER values.
 */
class RsaPublicKeyStructure {
    final Asn1Value modulus;
    final Asn1Value publicExponent;

    /**
     * Both values are wrapped as new ASN1Integer objects built from their BigIntegers.
     */
    RsaPublicKeyStructure(RSAPublicKey key) {
        modulus = new Asn1Value(new ASN1Integer(key.getModulus()));
        publicExponent = new Asn1Value(new ASN1Integer(key.getPublicExponent()));
    }
}
