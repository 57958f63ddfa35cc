/*
 * Holds the three PKCS#8 fields in the package's ASN.1 types; decode replaces them from DER
 * through Bouncy Castle, and encode rebuilds the SEQUENCE of version, algorithm SEQUENCE and key
 * OCTET STRING as DER.
 */
package SymeVio;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * A PKCS#8 PrivateKeyInfo. A new instance is version 0, rsaEncryption with NULL parameters, and an empty key.
 */
public class Pkcs8PrivateKeyInfo {
    /**
     * The defaults let encode run on a fresh instance that was never decoded.
     */
    public IntegerValue version = new IntegerValue(0);
    public AlgorithmIdentifier privateKeyAlgorithm = new AlgorithmIdentifier(
        new org.bouncycastle.asn1.x509.AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE));
    public OctetString privateKey = new OctetString(KeyStoreBase.EMPTY_BYTES);

    public void decode(byte[] der) {
        PrivateKeyInfo info = Asn1Object.decode(der, PrivateKeyInfo::getInstance);
        // intValueExact throws ArithmeticException if the version does not fit an int.
        version = new IntegerValue(info.getVersion().intValueExact());
        privateKeyAlgorithm = new AlgorithmIdentifier(info.getPrivateKeyAlgorithm());
        privateKey = new OctetString(info.getPrivateKey().getOctets());
    }

    public byte[] encode() {
        ASN1EncodableVector algorithm = new ASN1EncodableVector();
        algorithm.add(new ASN1ObjectIdentifier(privateKeyAlgorithm.algorithm.id));
        // With null parameters the algorithm SEQUENCE holds only the OID; otherwise the parameters
        // are re-parsed from their own encoding so they can be added as an ASN.1 object.
        if (privateKeyAlgorithm.parameters != null)
            algorithm.add(Asn1Object.parse(privateKeyAlgorithm.parameters.encode()));
        try {
            return new DERSequence(new ASN1Encodable[] {
                new ASN1Integer(version.value), new DERSequence(algorithm), new DEROctetString(privateKey.contents)
            }).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // getEncoded declares IOException, which is rethrown unchecked as a StoreException.
            throw new StoreException(e);
        }
    }
}
