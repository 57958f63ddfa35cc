/*
 * Builds an ECDSA public key from SSH data by reading the curve name, then the encoded point. The
 * point bytes become the key material of a SubjectPublicKeyInfo.
 */
package SymeVio;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * An SSH "ecdsa-sha2-nistp*" public key (curve name, point), read after its algorithm name.
 */
public class SshEcdsaPublicKey extends KeyPairHolder {
    public SshEcdsaPublicKey(SshDataReader reader, String password) {
        super(() -> {
            String curve = reader.readString();
            // A curve named nistp256 is looked up as P-256 to find its named-curve OID.
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, ECNamedCurveTable.getOID(curve.replace("nistp", "P-"))), reader.readBytes());
        }, 3);
    }
}
