package SymeVio;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;

/**
 * A PKCS#12 shrouded key bag: an encrypted PKCS#8 private key.
 */
public class ShroudedKeyBag {
    public final AlgorithmIdentifier encryptionAlgorithm;
    public final OctetString encryptedData;

    public ShroudedKeyBag(EncryptedPrivateKeyInfo info) {
        encryptionAlgorithm = new AlgorithmIdentifier(info.getEncryptionAlgorithm());
        // Nothing is decrypted here; only the algorithm and the ciphertext are kept.
        encryptedData = new OctetString(info.getEncryptedData());
    }
}
