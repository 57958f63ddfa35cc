/*
 * Copies a parsed PKCS #7 SignedData into this package's item sets, keeping each list in encoded
 * order.
 */
package SymeVio;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A PKCS #7 SignedData: digest algorithms, embedded certificates and signer infos.
 */
class SignedData {
    final Asn1ItemSet digestAlgorithms = new Asn1ItemSet();
    final Asn1ItemSet certificates = new Asn1ItemSet();
    final Asn1ItemSet signerInfos = new Asn1ItemSet();

    SignedData(org.bouncycastle.asn1.cms.SignedData signed) throws IOException {
        for (ASN1Encodable algorithm : signed.getDigestAlgorithms()) {
            digestAlgorithms.items.add(new AlgorithmIdentifier(
                org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(algorithm)));
        }
        // The certificates field is optional, so when it is absent the set stays empty.
        if (signed.getCertificates() != null) {
            for (ASN1Encodable certificate : signed.getCertificates()) {
                // Each entry is passed to CertificateChoice as it stands rather than cast to one
                // certificate type.
                certificates.items.add(new CertificateChoice(certificate));
            }
        }
        for (ASN1Encodable signer : signed.getSignerInfos()) {
            signerInfos.items.add(new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(signer)));
        }
    }
}
