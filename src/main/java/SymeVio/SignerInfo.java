/*
 * Copies a parsed PKCS #7 SignerInfo into this package's types: the signer's issuer name and
 * serial number, the digest and digest-encryption algorithms, the encrypted digest and the
 * authenticated attributes. The nested Name and IssuerAndSerialNumber types hold the certificate
 * identifier in the same item-set form used for the other fields.
 */
package SymeVio;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * A PKCS #7 SignerInfo: signer identity, algorithms, authenticated attributes and encrypted digest.
 */
class SignerInfo {
    /** An X.500 name: its RelativeDistinguishedNames in encoded order. */
    static final class Name {
        final Asn1ItemSet rdns = new Asn1ItemSet();

        Name(X500Name name) {
            for (RDN rdn : name.getRDNs()) {
                rdns.items.add(new RelativeDistinguishedName(rdn));
            }
        }
    }

    /** The issuer name and serial number that identify the signer's certificate. */
    static final class IssuerAndSerialNumber {
        final Name issuer;
        final Asn1Value serialNumber;

        IssuerAndSerialNumber(org.bouncycastle.asn1.cms.IssuerAndSerialNumber id) {
            issuer = new Name(id.getName());
            serialNumber = new Asn1Value(id.getSerialNumber());
        }
    }

    final IssuerAndSerialNumber issuerAndSerialNumber;
    final AlgorithmIdentifier digestAlgorithm;
    /**
     * Stays empty and not marked present when the SignerInfo has no authenticated attributes.
     */
    final Asn1ItemSet authenticatedAttributes = new Asn1ItemSet();
    final AlgorithmIdentifier digestEncryptionAlgorithm;
    final Asn1Value encryptedDigest;

    SignerInfo(org.bouncycastle.asn1.cms.SignerInfo signer) throws IOException {
        issuerAndSerialNumber = new IssuerAndSerialNumber(
            org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(signer.getSID().getId()));
        digestAlgorithm = new AlgorithmIdentifier(signer.getDigestAlgorithm());
        digestEncryptionAlgorithm = new AlgorithmIdentifier(signer.getDigestEncryptionAlgorithm());
        encryptedDigest = new Asn1Value(signer.getEncryptedDigest());
        ASN1Set attributes = signer.getAuthenticatedAttributes();
        if (attributes != null) {
            // The present flag lets an absent attribute set be told apart from an empty one.
            authenticatedAttributes.present = true;
            // Besides the parsed items, the whole attribute SET is kept as bytes, re-encoded with
            // definite lengths.
            authenticatedAttributes.encoding = attributes.getEncoded(ASN1Encoding.DL);
            for (ASN1Encodable attribute : attributes) {
                authenticatedAttributes.items.add(new Asn1Attribute(Attribute.getInstance(attribute)));
            }
        }
    }
}
