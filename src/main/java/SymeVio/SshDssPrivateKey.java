package SymeVio;

import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

/**
 * A PuTTY "ssh-dss" key: public blob (p, q, g, y) and private blob (x).
 */
public class SshDssPrivateKey extends KeyPairHolder {
    public SshDssPrivateKey(SshDataReader publicData, SshDataReader privateData, String password) {
        // Arguments are evaluated left to right, so x is read first, then p, q, g in blob order; y
        // stays unread.
        super(() -> new DSAPrivateKeyParameters(privateData.readMpint(),
            new DSAParameters(publicData.readMpint(), publicData.readMpint(), publicData.readMpint())), 2);
    }
}
