package SymeVio;

/**
 * A certificate held by a store, with its alias and PKCS#12 attributes.
 */
public class CertEntry {
    public CertificateHolder certificate;
    /** Empty until set: PKCS#12 entries carry no alias. */
    public String alias = "";
    public String label;
    /**
     * false, and localKeyId and friendlyName null, until set.
     */
    public boolean selfSigned;
    public String localKeyId;
    public String friendlyName;
}
