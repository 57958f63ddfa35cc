package SymeVio;

/**
 * An X.509 certificate read from PEM or DER.
 */
public class X509CertWrapper {
    final X509Structure structure;

    public X509CertWrapper(byte[] data) {
        // Binary input is taken as DER and copied, so later changes to the caller's array do not
        // reach the structure; other input is decoded as PEM.
        structure = new X509Structure(EncodingUtil.isBinary(data) ? data.clone() : CryptoUtil.decodePem(data));
    }

    /** The DER encoding. */
    public byte[] getEncoded() {
        // A copy, so callers cannot change the stored encoding.
        return structure.encoded.clone();
    }

    public String getSubject() {
        return CryptoUtil.nameToString(structure.tbsCertificate.subject.rdns);
    }

    /** The serial number as upper-case hex, two digits per encoded byte. */
    public String getSerialNumber() {
        byte[] serial = structure.tbsCertificate.serialNumber.contents;
        return EncodingUtil.toHex(serial, 0, serial.length);
    }

    /** The subjects this certificate stands for: its own subject, or "*" for any. */
    public String getSubjectPattern() {
        return getSubject();
    }

    /** Checks that this certificate can stand for the signer with the given subject and serial number. */
    public void bind(String subject, String serialHex) {
        // Fails unless the subject matches, or the pattern is "*", and the serial matches ignoring
        // hex case: "0A1B" matches "0a1b".
        if (!("*".equals(getSubjectPattern()) || getSubject().equals(subject))
            || !getSerialNumber().equalsIgnoreCase(serialHex))
            throw new StoreException(201, "The certificate " + getSubject() + " does not match the signer " + subject + ".");
    }
}
