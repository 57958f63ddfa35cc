package SymeVio;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * An EC private key read from SEC1 DER with its curve parameters.
 */
public class EcPrivateKeyHolder extends KeyPairHolder {
    public EcPrivateKeyHolder(byte[] data, String password) {
        super(() -> {
            ECPrivateKey key = ECPrivateKey.getInstance(sequence(data));
            return new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, key.getParametersObject()), key);
        }, 3);
    }
}
