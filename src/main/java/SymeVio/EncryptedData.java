package SymeVio;

/**
 * PKCS#7 EncryptedData: the algorithm and the encrypted content.
 */
public class EncryptedData {
    public final EncryptedContentInfo encryptedContentInfo;

    /** The content encryption algorithm and the encrypted octets. */
    public static class EncryptedContentInfo {
        public final AlgorithmIdentifier contentEncryptionAlgorithm;
        public final OctetString encryptedContent;

        EncryptedContentInfo(AlgorithmIdentifier algorithm, byte[] content) {
            contentEncryptionAlgorithm = algorithm;
            encryptedContent = new OctetString(content);
        }
    }

    public EncryptedData(org.bouncycastle.asn1.pkcs.EncryptedData data) {
        encryptedContentInfo = new EncryptedContentInfo(new AlgorithmIdentifier(data.getEncryptionAlgorithm()), data.getContent().getOctets());
    }
}
