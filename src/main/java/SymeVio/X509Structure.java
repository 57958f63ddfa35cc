/*
 * Decodes a DER certificate with BouncyCastle and copies out the fields the stores use: version,
 * serial number, issuer and subject names, validity times, public key info, key usage bits,
 * signature algorithm and the encoded bytes. The constructor decodes once, and each nested class
 * turns one field into public final fields. Callers can then read those fields without parsing the
 * certificate again.
 */
package SymeVio;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;

/**
 * The fields of a DER X.509 certificate that the stores read.
 */
public class X509Structure {
    public final Tbs tbsCertificate;
    public final AlgorithmIdentifier signatureAlgorithm;
    final byte[] encoded;

    /** The TBSCertificate fields. */
    public static class Tbs {
        /** Holds a CertVersion (zero-based). */
        public final AnyValue version;
        public final Asn1Object serialNumber;
        public final Name issuer;
        public final Name subject;
        public final Validity validity;
        public final SubjectPublicKeyInfo subjectPublicKeyInfo;
        public final KeyUsageField keyUsage = new KeyUsageField();

        Tbs(TBSCertificate tbs) {
            // BouncyCastle reports the version as the encoded value plus one (3 for a v3
            // certificate), so subtracting one gives the zero-based CertVersion: 2 for v3.
            version = new AnyValue(new CertVersion(tbs.getVersionNumber() - 1));
            serialNumber = Asn1Object.of(tbs.getSerialNumber());
            issuer = new Name(tbs.getIssuer());
            subject = new Name(tbs.getSubject());
            validity = new Validity(new Time(tbs.getStartDate()), new Time(tbs.getEndDate()));
            subjectPublicKeyInfo = tbs.getSubjectPublicKeyInfo();
            // Extensions are optional. When they are absent, or when there is no key usage
            // extension, keyUsage stays not present and its bits stay null.
            Extension usage = tbs.getExtensions() == null ? null : tbs.getExtensions().getExtension(Extension.keyUsage);
            if (usage != null) {
                keyUsage.present = true;
                // getBytes yields the octets of the key usage BIT STRING value.
                keyUsage.bits = ASN1BitString.getInstance(usage.getParsedValue()).getBytes();
            }
        }
    }

    /** A distinguished name as its RDNs in encoded order. */
    public static class Name {
        public final RDN[] rdns;

        Name(X500Name name) {
            rdns = name.getRDNs();
        }
    }

    /** The validity period. */
    public static class Validity {
        public final Time notBefore;
        public final Time notAfter;

        Validity(Time notBefore, Time notAfter) {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        }
    }

    /** A time as its encoded text; format 0 is UTCTime, 1 GeneralizedTime. */
    public static class Time {
        public final int format;
        public final String value;

        Time(org.bouncycastle.asn1.x509.Time time) {
            // Any Time that is not a UTCTime is taken as GeneralizedTime, the only other choice an
            // X.509 Time allows.
            format = time.toASN1Primitive() instanceof ASN1UTCTime ? 0 : 1;
            value = new String(Asn1Object.of(time).contents, StandardCharsets.US_ASCII);
        }
    }

    /** The key usage extension: whether present, and its BIT STRING octets. */
    public static class KeyUsageField {
        public boolean present;
        public byte[] bits;
    }

    public X509Structure(byte[] der) {
        // If decoding throws, the exception leaves the constructor before any field is set.
        Certificate certificate = Asn1Object.decode(der, Certificate::getInstance);
        tbsCertificate = new Tbs(certificate.getTBSCertificate());
        signatureAlgorithm = new AlgorithmIdentifier(certificate.getSignatureAlgorithm());
        // The array is kept as given, not copied. X509CertWrapper.getEncoded hands out clones of
        // it.
        encoded = der;
    }
}
