package SymeVio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.bc.BcPEMDecryptorProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12PBEOutputEncryptorBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;

/**
 * Key, certificate and PEM helpers of the certificate stores.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    /**
     * A PEM or SSH2 block. Groups: 3 CERTIFICATE or KEY (null for SSH2 "----" blocks), 5 the key kind
     * ("RSA PRIVATE", "PUBLIC"...), 7 PUBLIC or PRIVATE, 8 the header lines, 9 the Base64 body.
     */
    public static final PemBlockReader PEM_PATTERN = new PemBlockReader(
        "(-----|----) ?BEGIN ((?=[A-Z0-9 ]*(CERTIFICATE|KEY)-----)|)(?:CERTIFICATE|(((?:([A-Z0-9]+) )*?(PUBLIC|PRIVATE)) KEY))(?:-----| ----)\\s*"
        + "((?:[A-Za-z0-9-]+: *[^\\r\\n]*(?:\\\\\\r?\\n[^\\r\\n]*)*\\r?\\n)*)\\s*([A-Za-z0-9+/=\\s]*?)\\s*-{4,5} ?END [A-Z0-9 ]+ ?-{4,5}");
    /** An OpenSSH one-line public key; group 6 is the Base64 body. */
    public static final PemBlockReader SSH2_PUBLIC_PATTERN = new PemBlockReader(
        "((ssh-(rsa|dss))|(ecdsa-sha2-([A-Za-z0-9-]+)))\\s+([A-Za-z0-9+/]+=*)");
    /** A PuTTY key file; groups: 3 encryption, 6 public blob, 8 private blob. */
    public static final PemBlockReader PPK_PATTERN = new PemBlockReader(
        "PuTTY-User-Key-File-(\\d+): *(\\S+)\\s+Encryption: *(\\S+)\\s+Comment: *([^\\r\\n]*)\\s+Public-Lines: *(\\d+)\\s+"
        + "([A-Za-z0-9+/=\\s]+?)\\s*Private-Lines: *(\\d+)\\s+([A-Za-z0-9+/=\\s]+?)\\s*Private-MAC: *([0-9a-fA-F]+)");
    /** An RFC 1421 header line; group 1 the name, 2 the value. */
    public static final PemBlockReader HEADER_PATTERN = new PemBlockReader("([A-Za-z0-9-]+): *([^\\r\\n]*)");

    /**
     * In the bit order of the X.509 KeyUsage extension, digitalSignature being bit 0.
     * keyUsageNames relies on this order.
     */
    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
        "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    /** The contents of a file, or null when there is no such file. */
    public static byte[] readFile(String name) {
        Path path = Paths.get(name);
        // A missing path or a directory gives null. An existing file that cannot be read throws
        // StoreException.
        if (!Files.isRegularFile(path))
            return null;
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new StoreException(e, 271, "Cannot read " + name + ": " + StoreException.messageOf(e));
        }
    }

    /** Decodes Base64, skipping line breaks and other characters outside the alphabet. */
    public static byte[] decodeBase64(byte[] data) {
        try {
            // The MIME decoder ignores line breaks and other characters outside the alphabet, so
            // PEM bodies need no stripping. Malformed padding still throws.
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new StoreException(e, 271, "Invalid Base64 data.");
        }
    }

    /** Decodes the body of the first PEM block, or the whole data when it has no PEM armour. */
    public static byte[] decodePem(byte[] data) {
        // Without a PEM block the whole input is still decoded as Base64, not taken as raw DER.
        PemBlockReader block = PEM_PATTERN.match(EncodingUtil.bytesToString(data));
        return decodeBase64(block.find() ? EncodingUtil.stringToBytes(block.group(9)) : data);
    }

    /**
     * Decrypts a private key. ssh2 false: OpenSSL PEM encryption (DEK-Info cipher and IV);
     * ssh2 true: ssh.com "3des-cbc". A null or "none" cipher passes the data through.
     */
    public static byte[] decryptKey(byte[] data, String password, String cipher, byte[] iv, boolean ssh2) {
        // With no cipher the data is returned untouched and password is not used.
        if (cipher == null || cipher.equalsIgnoreCase("none"))
            return data;
        try {
            if (!ssh2)
                return new BcPEMDecryptorProvider(password.toCharArray()).get(cipher).decrypt(data, iv);
            if (!cipher.equalsIgnoreCase("3des-cbc"))
                throw new StoreException(271, "Cannot open certificate store: unsupported key cipher " + cipher + ".");
            // ssh.com key: MD5(pass) || MD5(pass || MD5(pass)), zero IV
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] pass = EncodingUtil.stringToBytes(password);
            byte[] passDigest = md5.digest(pass);
            // digest() above reset the MD5 state, so this starts the second hash afresh with pass.
            md5.update(pass);
            // 24-byte triple-DES key: bytes 0 to 15 are MD5(pass), and bytes 16 to 23 the first 8
            // bytes of the second digest.
            byte[] key = Arrays.copyOf(passDigest, 24);
            System.arraycopy(md5.digest(passDigest), 0, key, 16, 8);
            // CBC with PKCS#5 padding, so a wrong password usually shows up as a padding failure.
            return cbc("3des", 1, key, new byte[8], data);
        } catch (GeneralSecurityException | IOException e) {
            throw new StoreException(e, 271, "Cannot open certificate store: could not decrypt the key: " + StoreException.messageOf(e));
        }
    }

    /** Decrypts PBES2 data with a PBKDF2 key (prf such as "hmacsha1"); the data is Base64 when base64 is set. */
    public static byte[] decryptPbes2(byte[] data, String password, String cipher, byte[] salt, boolean base64,
        String prf, int iterations, byte[] iv) throws GeneralSecurityException {
        // Only triple DES is accepted; other PBES2 ciphers throw StoreException.
        if (!cipher.equalsIgnoreCase("DES-EDE3-CBC"))
            throw new StoreException(271, "Unsupported PBES2 cipher: " + cipher);
        // prf is appended to the JCA name, e.g. "hmacsha1" gives "PBKDF2Withhmacsha1". The 192
        // bits are the 24-byte triple-DES key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2With" + prf)
            .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 192)).getEncoded();
        // base64 decodes only the ciphertext. salt and iv are used as given.
        return cbc("3des", 1, key, iv, base64 ? decodeBase64(data) : data);
    }

    /** Decrypts the private blob of a PuTTY v2 key ("aes256-cbc" or "none"); the MAC is not checked. */
    public static byte[] decryptPpk(byte[] data, String password, String encryption) {
        if (encryption.equals("none"))
            return data;
        if (!encryption.equals("aes256-cbc"))
            throw new StoreException(271, "Cannot open certificate store: unsupported PPK encryption " + encryption + ".");
        try {
            byte[] pass = EncodingUtil.stringToBytes(password);
            // Two SHA-1 hashes give 40 bytes, and the first 32 form the AES-256 key.
            byte[] key = new byte[40];
            for (int i = 0; i < 2; i++) {
                // A new digest in each round, so each hash covers only its counter and the
                // passphrase.
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                // A 4-byte big-endian counter goes before the passphrase: 00 00 00 00, then 00 00
                // 00 01.
                sha1.update(new byte[] {0, 0, 0, (byte) i});
                System.arraycopy(sha1.digest(pass), 0, key, i * 20, 20);
            }
            // No padding, so the blob must be a multiple of 16 bytes or decryption throws. The IV
            // is 16 zero bytes.
            return cbc("aes", 0, Arrays.copyOf(key, 32), new byte[16], data);
        } catch (GeneralSecurityException e) {
            throw new StoreException(e, 271, "Cannot open certificate store: could not decrypt the key: " + StoreException.messageOf(e));
        }
    }

    /**
     * Mode 2 selects CBC, and padding 1 is PKCS#5 while 0 is none, as CipherFactory defines them.
     */
    private static byte[] cbc(String cipher, int padding, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        KeyAlgo algo = CipherFactory.create(cipher);
        CipherFactory.setMode(algo, 2);
        CipherFactory.setPadding(algo, padding);
        return algo.init(key, iv).process(data, 0, data.length);
    }

    public static KeyPair keyPair(PrivateKey privateKey, PublicKey publicKey) {
        // KeyPair takes the public key first; this helper takes the private key first.
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Creates a certificate for key (a KeyPair) with X.509 version 1 or 3, signed with hash ("SHA1"...) by
     * issuerKey as issuer, or self-signed when these are null.
     */
    public static X509Structure createSelfSigned(Object key, String dn, int version, int serial, int days,
        X509Certificate issuer, PrivateKey issuerKey, String hash) throws CryptoException {
        // key must be a KeyPair; anything else throws ClassCastException.
        KeyPair pair = (KeyPair) key;
        X500Name subject = new X500Name(dn);
        // Parsed from the issuer's DER subject rather than from a string form of it.
        X500Name issuerName = issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
        PrivateKey signer = issuerKey == null ? pair.getPrivate() : issuerKey;
        // Validity starts at the current millisecond, with no back-dating.
        Date from = new Date();
        // The long constant keeps the product out of int overflow, e.g. 36500 days is
        // 3153600000000 ms.
        Date to = new Date(from.getTime() + days * 86400000L);
        try {
            // JCA names EC keys "EC", but the signature names use "ECDSA", e.g. "SHA256withECDSA".
            String algorithm = signer.getAlgorithm().equals("EC") ? "ECDSA" : signer.getAlgorithm();
            // BouncyCastle signs with any digest, e.g. SHA-1 with a DSA key whose q exceeds 160 bits
            ContentSigner contentSigner = new JcaContentSignerBuilder(hash + "with" + algorithm).setProvider(new BouncyCastleProvider()).build(signer);
            // Any version other than 1 builds a v3 certificate. No extensions are added either
            // way.
            X509CertificateHolder certificate = version == 1
                ? new JcaX509v1CertificateBuilder(issuerName, BigInteger.valueOf(serial), from, to, subject, pair.getPublic()).build(contentSigner)
                : new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial), from, to, subject, pair.getPublic()).build(contentSigner);
            return new X509Structure(certificate.getEncoded());
        } catch (OperatorCreationException | IOException e) {
            throw new CryptoException(e);
        }
    }

    /** The lower-case hex digest of data. */
    public static String fingerprint(String algorithm, byte[] data) {
        try {
            // Digest failures become an unchecked StoreException.
            return HexFormat.of().formatHex(DigestHelper.compute(algorithm, data));
        } catch (CryptoException e) {
            throw new StoreException(e);
        }
    }

    /** The algorithm name of an S/MIME capability OID element, in lower case ("sha256", "aes-256/cbc"). */
    public static String capabilityAlgorithm(Asn1Object capability) {
        return signatureAlgorithmName(ASN1ObjectIdentifier.getInstance(capability.encode()).getId()).toLowerCase(Locale.ROOT);
    }

    public static boolean isSignedBy(X509Structure certificate, X509CertWrapper issuer) throws CryptoException {
        try {
            // verify throws SignatureException only when the signature does not match, which gives
            // false. Other failures, such as an unsupported algorithm, become CryptoException.
            toX509Certificate(certificate.encoded).verify(toPublicKey(issuer.structure.tbsCertificate.subjectPublicKeyInfo));
            return true;
        } catch (SignatureException e) {
            return false;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    /** "RSA", "DSA", "ECC" or the algorithm name of the key's OID. */
    public static String keyAlgorithmName(SubjectPublicKeyInfo info) {
        ASN1ObjectIdentifier oid = info.getAlgorithm().getAlgorithm();
        switch (oid.getId()) {
        case "1.2.840.113549.1.1.1":
            return "RSA";
        case "1.2.840.10040.4.1":
            return "DSA";
        case "1.2.840.10045.2.1":
            return "ECC";
        default:
            // Any other OID gets the library's name for it.
            return new DefaultAlgorithmNameFinder().getAlgorithmName(oid);
        }
    }

    /** The algorithm and size, e.g. "RSA (2048 bits)". */
    public static String keyAlgorithmDescription(SubjectPublicKeyInfo info) {
        // A key that is not RSA, DSA or EC shows as 0 bits.
        return keyAlgorithmName(info) + " (" + keyBits(info) + " bits)";
    }

    /** The key size: RSA modulus, DSA prime or EC field bits; 0 for other keys. */
    public static int keyBits(SubjectPublicKeyInfo info) {
        // toPublicKey throws StoreException for keys it cannot convert, so this does too.
        PublicKey key = toPublicKey(info);
        if (key instanceof RSAKey)
            return ((RSAKey) key).getModulus().bitLength();
        if (key instanceof DSAKey)
            return ((DSAKey) key).getParams().getP().bitLength();
        if (key instanceof ECKey)
            return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
        return 0;
    }

    public static PublicKey toPublicKey(SubjectPublicKeyInfo info) {
        try {
            return new JcaPEMKeyConverter().getPublicKey(info);
        } catch (IOException e) {
            throw new StoreException(e, 271, "Unsupported public key: " + StoreException.messageOf(e));
        }
    }

    public static Vector keyUsageNames(KeyUsageSet usages) {
        Vector names = new Vector();
        // usages.usages must hold at least nine flags, in the order of KEY_USAGES.
        for (int i = 0; i < KEY_USAGES.length; i++)
            if (usages.usages[i])
                names.add(KEY_USAGES[i]);
        return names;
    }

    /** A distinguished name as "CN=a, O=b" in encoded order; values holding a comma are quoted. */
    public static String nameToString(RDN[] rdns) {
        StringBuilder text = new StringBuilder();
        for (RDN rdn : rdns) {
            for (AttributeTypeAndValue pair : rdn.getTypesAndValues()) {
                Asn1Object value = Asn1Object.of(pair.getValue());
                // Tag 30 is BMPString, decoded as UTF-16BE. Every other string type goes through
                // bytesToString.
                String s = value.tag == 30 ? EncodingUtil.decodeString(value.contents, "UTF-16BE") : EncodingUtil.bytesToString(value.contents);
                // Only a comma causes quoting, e.g. the value a, b becomes "a, b".
                if (s.indexOf(',') >= 0)
                    s = "\"" + s + "\"";
                String name = oidToName(pair.getType().getId());
                // A type with no short name appears as its dotted OID.
                text.append(text.length() > 0 ? ", " : "").append(name != null ? name : pair.getType().getId()).append('=').append(s);
            }
        }
        return text.toString();
    }

    /** The short name of a DN attribute OID ("CN", "O"...), or null if unknown. */
    public static String oidToName(String oid) {
        return BCStyle.INSTANCE.oidToDisplayName(new ASN1ObjectIdentifier(oid));
    }

    public static String signatureAlgorithmName(String oid) {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(oid));
    }

    /** A time from its encoded text: format 0 UTCTime, 1 GeneralizedTime. */
    public static Date toDate(int format, String value) {
        try {
            // UTCTime uses the adjusted date, so two-digit years 50 to 99 are 19xx and 00 to 49
            // are 20xx.
            return format == 0 ? new ASN1UTCTime(value).getAdjustedDate() : new ASN1GeneralizedTime(value).getDate();
        } catch (ParseException e) {
            throw new StoreException(e, 271, "Invalid certificate time " + value + ".");
        }
    }

    /** A certificate from DER or PEM. */
    public static X509Certificate toX509Certificate(byte[] data) {
        try {
            // Only the first certificate in the data is returned.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
        } catch (CertificateException e) {
            throw new StoreException(e, 271, "Invalid certificate: " + StoreException.messageOf(e));
        }
    }

    /**
     * A PKCS#12 store, encrypted (3DES) and MACed with password, holding the certificate (or else the details'
     * encoded certificate) named alias and the chain certificates (X509CertWrapper). The index, algorithm and
     * type codes and the certificate password are not used: the store holds no key.
     */
    public static byte[] buildPfx(String alias, int certIndex, String password, int keyAlgorithm, int certAlgorithm,
        X509CertWrapper certificate, CertificateDetails details, Vector chain, int certType, String certPassword)
        throws IOException, OperatorCreationException, PKCSException {
        // A null chain adds only the leaf bag.
        int count = chain == null ? 0 : chain.size();
        PKCS12SafeBag[] bags = new PKCS12SafeBag[1 + count];
        // certificate takes precedence over details, so at least one of them must be non-null.
        bags[0] = new JcaPKCS12SafeBagBuilder(toX509Certificate(certificate != null ? certificate.getEncoded() : details.getEncoded()))
            .addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(alias)).build();
        for (int i = 0; i < count; i++)
            bags[i + 1] = new JcaPKCS12SafeBagBuilder(toX509Certificate(((X509CertWrapper) chain.get(i)).getEncoded())).build();
        PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
        // All certificate bags go into a single safe, encrypted with triple DES under password.
        pfx.addEncryptedData(new BcPKCS12PBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
            new CBCBlockCipher(new DESedeEngine())).build(password.toCharArray()), bags);
        // The same password keys the MAC over the whole store.
        return pfx.build(new BcPKCS12MacCalculatorBuilder(), password.toCharArray()).getEncoded();
    }
}
