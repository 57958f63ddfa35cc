package SymeVio;

import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

/**
 * An SSH "ssh-dss" public key (p, q, g, y), read after its algorithm name.
 */
public class SshDssPublicKey extends KeyPairHolder {
    public SshDssPublicKey(SshDataReader reader, String password) {
        super(() -> {
            // The reads must keep the blob order p, q, g, y, which is why the parameters are built
            // before y is read.
            DSAParameters params = new DSAParameters(reader.readMpint(), reader.readMpint(), reader.readMpint());
            return new DSAPublicKeyParameters(reader.readMpint(), params);
        }, 2);
    }
}
