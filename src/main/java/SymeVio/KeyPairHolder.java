package SymeVio;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * A public key and, when known, its private key: the base of the key holders read from PEM, SSH and XML data.
 * The holders' password argument is not needed: their data arrives already decrypted.
 */
public abstract class KeyPairHolder {
    /**
     * Position plus one is the key type code: RSA 1, DSA 2, EC 3. The names are also matched
     * against getAlgorithm.
     */
    private static final String[] TYPES = {"RSA", "DSA", "EC"};

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    /** A source of a key: a PrivateKeyInfo, a SubjectPublicKeyInfo or an AsymmetricKeyParameter. */
    interface KeySource {
        Object read() throws IOException;
    }

    /** Takes a key of the given type (1 RSA, 2 DSA, 3 EC); the public key of a private key is derived from it. */
    protected KeyPairHolder(KeySource source, int keyType) {
        try {
            Object key = source.read();
            // Every source form becomes a crypto parameter. Any other object fails the cast, and
            // that is reported below as an unknown key structure.
            AsymmetricKeyParameter k = key instanceof PrivateKeyInfo ? PrivateKeyFactory.createKey((PrivateKeyInfo) key)
                : key instanceof SubjectPublicKeyInfo ? PublicKeyFactory.createKey((SubjectPublicKeyInfo) key)
                : (AsymmetricKeyParameter) key;
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // The public key is always set: derived when a private key was read, taken as it is
            // otherwise.
            publicKey = converter.getPublicKey(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(k.isPrivate() ? publicOf(k) : k));
            // null when only a public key was read.
            privateKey = k.isPrivate() ? converter.getPrivateKey(PrivateKeyInfoFactory.createPrivateKeyInfo(k)) : null;
        } catch (StoreException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            // Parse and cast failures, ClassCastException included, become code 271 with the
            // cause's message.
            throw new StoreException(e, 271, "Cannot open certificate store: unknown key structure: " + StoreException.messageOf(e));
        }
        // keyType runs from 1 to 3 and indexes TYPES after subtracting one. This check runs only
        // after both keys are built.
        if (getKeyType() != keyType)
            throw new StoreException(271, "Cannot open certificate store: the key is not " + TYPES[keyType - 1] + ".");
    }

    private static AsymmetricKeyParameter publicOf(AsymmetricKeyParameter key) {
        // Anything that is neither an RSA CRT key nor a DSA key is taken as EC; another kind fails
        // the cast.
        if (key instanceof RSAPrivateCrtKeyParameters) {
            RSAPrivateCrtKeyParameters rsa = (RSAPrivateCrtKeyParameters) key;
            return new RSAKeyParameters(false, rsa.getModulus(), rsa.getPublicExponent());
        }
        if (key instanceof DSAPrivateKeyParameters) {
            DSAPrivateKeyParameters dsa = (DSAPrivateKeyParameters) key;
            DSAParameters p = dsa.getParameters();
            // DSA public value y = g^x mod p.
            return new DSAPublicKeyParameters(p.getG().modPow(dsa.getX(), p.getP()), p);
        }
        ECPrivateKeyParameters ec = (ECPrivateKeyParameters) key;
        // EC public point Q = d times G, normalized to affine coordinates before encoding.
        return new ECPublicKeyParameters(ec.getParameters().getG().multiply(ec.getD()).normalize(), ec.getParameters());
    }

    /** An RSA private key from n, e, d, p and q, with the CRT values computed. */
    static RSAPrivateCrtKeyParameters rsa(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q) {
        BigInteger one = BigInteger.ONE;
        // CRT parts are dP = d mod (p-1), dQ = d mod (q-1) and qInv = q^-1 mod p. Example: p=61,
        // q=53, d=2753 gives 53, 49 and 38.
        return new RSAPrivateCrtKeyParameters(n, e, d, p, q, d.mod(p.subtract(one)), d.mod(q.subtract(one)), q.modInverse(p));
    }

    static ASN1Sequence sequence(byte[] der) {
        return ASN1Sequence.getInstance(Asn1Object.parse(der));
    }

    /** True for a PKCS#8 PrivateKeyInfo, whose second element is the algorithm identifier. */
    static boolean isPkcs8(ASN1Sequence s) {
        // PKCS#1 RSAPrivateKey holds the INTEGER modulus at this position, so it tests false.
        return s.getObjectAt(1) instanceof ASN1Sequence;
    }

    static BigInteger integerAt(ASN1Sequence s, int index) {
        return ASN1Integer.getInstance(s.getObjectAt(index)).getValue();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /** 1 for RSA, 2 for DSA, 3 for EC. */
    public int getKeyType() {
        // An algorithm not in TYPES gives 0.
        return java.util.Arrays.asList(TYPES).indexOf(publicKey.getAlgorithm()) + 1;
    }

    public int getKeyBits() {
        return CryptoUtil.keyBits(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
    }
}
