package SymeVio;

import org.bouncycastle.asn1.DEROctetString;

/**
 * A PKCS #1 DigestInfo: digest algorithm and digest value.
 */
class DigestInfo {
    AlgorithmIdentifier algorithm;
    Asn1Value digest;

    void decode(byte[] der) {
        org.bouncycastle.asn1.x509.DigestInfo info = org.bouncycastle.asn1.x509.DigestInfo.getInstance(Asn1Object.parse(der));
        algorithm = new AlgorithmIdentifier(info.getAlgorithmId());
        digest = new Asn1Value(new DEROctetString(info.getDigest()));
    }
}
