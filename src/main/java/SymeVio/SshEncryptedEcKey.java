package SymeVio;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

/**
 * An ssh.com EC private key blob, already decrypted: a length, the curve name (nistp256...), then the scalar d.
 */
public class SshEncryptedEcKey extends KeyPairHolder {
    public SshEncryptedEcKey(byte[] data, String password) {
        super(() -> {
            SshDataReader r = new SshDataReader(new SshDataReader(data).readBytes());
            // For example, nistp384 becomes P-384, the name under which both the curve and its OID
            // are looked up.
            String curve = r.readString().replace("nistp", "P-");
            X9ECParameters x9 = ECNamedCurveTable.getByName(curve);
            return new ECPrivateKeyParameters(r.readBitsMpint(), new ECNamedDomainParameters(ECNamedCurveTable.getOID(curve), x9));
        }, 3);
    }
}
