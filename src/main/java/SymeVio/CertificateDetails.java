/*
 * Carries the description of a store's certificate or key as plain values, each set on its own:
 * the DER encoding, key algorithm and size, fingerprints, validity dates, key usages, names,
 * serial number, version and flags. Only the encoding has a getter. CryptoUtil.buildPfx reads it
 * when it is given no certificate object.
 */
package SymeVio;

import java.util.Vector;

/**
 * The description of a certificate or key found in a store.
 */
public class CertificateDetails {
    private byte[] encoded;
    private String keyAlgorithm;
    /**
     * Size in bits; it stays 0 until it is set. CryptoUtil.keyBits also gives 0 for keys other
     * than RSA, DSA and EC.
     */
    private int keyBits;
    /**
     * CryptoUtil.fingerprint renders digests as lower-case hex strings.
     */
    private String md5Fingerprint;
    private String sha1Fingerprint;
    private String sha256Fingerprint;
    /**
     * The dates are kept as text rather than as Date values, so no ordering or parsing is done
     * here.
     */
    private String effectiveDate;
    private String expirationDate;
    /**
     * A raw Vector. CryptoUtil.keyUsageNames builds a Vector of usage name strings such as
     * "digitalSignature".
     */
    private Vector keyUsages;
    private String issuer;
    private String subject;
    private String serialNumber;
    private String signatureAlgorithm;
    private String alias;
    private String version;
    private String label;
    /**
     * False until it is set.
     */
    private boolean selfSigned;

    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * The array itself is kept, not a copy. Later changes the caller makes to it show through
     * getEncoded and buildPfx.
     */
    public void setEncoded(byte[] encoded) {
        this.encoded = encoded;
    }

    public void setKeyAlgorithm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public void setKeyBits(int keyBits) {
        this.keyBits = keyBits;
    }

    public void setMd5Fingerprint(String md5Fingerprint) {
        this.md5Fingerprint = md5Fingerprint;
    }

    public void setSha1Fingerprint(String sha1Fingerprint) {
        this.sha1Fingerprint = sha1Fingerprint;
    }

    public void setSha256Fingerprint(String sha256Fingerprint) {
        this.sha256Fingerprint = sha256Fingerprint;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setKeyUsages(Vector keyUsages) {
        this.keyUsages = keyUsages;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelfSigned(boolean selfSigned) {
        this.selfSigned = selfSigned;
    }
}
