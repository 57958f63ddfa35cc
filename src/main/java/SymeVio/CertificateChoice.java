/*
 * Decodes one element of a SignedData certificates set into either an X.509 certificate or a PKCS
 * #6 extended certificate, depending on whether the element is tagged. Both paths end in
 * certificateOf, which re-encodes the element and passes the bytes to Asn1Certificate.decode.
 */
package SymeVio;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * One entry of a SignedData's certificates: an X.509 certificate or a PKCS #6 extended certificate.
 */
class CertificateChoice {
    /** The ExtendedCertificateInfo of a PKCS #6 extended certificate. */
    static final class CertificateInfo {
        final Asn1Certificate certificate;

        CertificateInfo(ASN1Sequence info) throws IOException {
            // Index 1 of an ExtendedCertificateInfo is its certificate; index 0 is the version.
            certificate = certificateOf(info.getObjectAt(1));
        }
    }

    /** A PKCS #6 extended certificate. */
    static final class ExtendedCertificate {
        final CertificateInfo certificateInfo;

        ExtendedCertificate(ASN1Sequence extended) throws IOException {
            // Element 0 is the ExtendedCertificateInfo; the signature algorithm and signature that
            // follow it are not read.
            certificateInfo = new CertificateInfo(ASN1Sequence.getInstance(extended.getObjectAt(0)));
        }
    }

    Asn1Certificate certificate;
    ExtendedCertificate extendedCertificate;

    CertificateChoice(ASN1Encodable choice) throws IOException {
        // An untagged element is a plain certificate. A tagged element with number 0 is read as an
        // implicitly tagged sequence. Any other tag number leaves both fields null.
        if (!(choice instanceof ASN1TaggedObject)) {
            certificate = certificateOf(choice);
        } else if (((ASN1TaggedObject) choice).getTagNo() == 0) {
            extendedCertificate = new ExtendedCertificate(ASN1Sequence.getInstance((ASN1TaggedObject) choice, false));
        }
    }

    private static Asn1Certificate certificateOf(ASN1Encodable element) throws IOException {
        Asn1Certificate certificate = new Asn1Certificate();
        certificate.decode(element.toASN1Primitive().getEncoded());
        return certificate;
    }
}
