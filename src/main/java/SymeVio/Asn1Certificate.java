package SymeVio;

import java.io.IOException;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;

/**
 * An X.509 certificate as a DER structure: serial number and public key of its TBSCertificate.
 */
class Asn1Certificate {
    /** A SubjectPublicKeyInfo; the key is an RsaPublicKeyStructure for RSA, else the key bits. */
    static final class PublicKeyInfo {
        final Object publicKey;

        PublicKeyInfo(SubjectPublicKeyInfo info) throws IOException {
            // Only rsaEncryption keys are parsed into a structure; other algorithms keep the raw
            // key bits.
            if (PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm())) {
                publicKey = new RsaPublicKeyStructure(RSAPublicKey.getInstance(info.parsePublicKey()));
            } else {
                // These are BIT STRING content octets, so the first octet is the unused-bits
                // count.
                publicKey = new Asn1Value(info.getPublicKeyData());
            }
        }
    }

    /** The signed part of the certificate. */
    static final class TbsCertificate {
        final Asn1Value serialNumber;
        final PublicKeyInfo subjectPublicKeyInfo;

        TbsCertificate(TBSCertificate tbs) throws IOException {
            // INTEGER content octets in two's complement, so a positive serial may start with
            // 0x00.
            serialNumber = new Asn1Value(tbs.getSerialNumber());
            subjectPublicKeyInfo = new PublicKeyInfo(tbs.getSubjectPublicKeyInfo());
        }
    }

    TbsCertificate tbsCertificate;
    private byte[] encoding;

    void decode(byte[] der) throws IOException {
        tbsCertificate = new TbsCertificate(Certificate.getInstance(Asn1Object.parse(der)).getTBSCertificate());
        // Copied, so later changes to the caller's array do not alter what encode returns.
        encoding = der.clone();
    }

    byte[] encode() {
        // decode must have run first, because encoding is null until then.
        return encoding.clone();
    }
}
