package SymeVio;

/**
 * The content of a PKCS#7 data ContentInfo: its octets.
 */
public class DataContent extends OctetString {
    public DataContent(byte[] contents) {
        super(contents);
    }
}
