/*
 * Checks that certificate stores export a loaded key pair's public key as SubjectPublicKeyInfo PEM
 * and its private key as PrivateKeyInfo PEM. One test loads a bare PEM private key into
 * PemCertificateStore. The other builds a password-protected PKCS#12 file with Bouncy Castle,
 * loads it into Pkcs12CertificateStore, and finds entries by subject name and by local key id. rsa
 * and selfSigned are also used by Pkcs7VerifierTest.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12PBEOutputEncryptorBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.junit.jupiter.api.Test;

class PemCertificateStoreTest {
    static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Issuer and subject are the same name, the serial is 7, and validity runs from 30 days
     * (86400000 ms each) before notAfter up to notAfter, so a past notAfter gives an expired
     * certificate.
     */
    static X509Certificate selfSigned(KeyPair kp, String name, Date notAfter) throws Exception {
        X500Name subject = new X500Name("CN=" + name);
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(7),
                new Date(notAfter.getTime() - 86400000L * 30), notAfter, subject, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    private static Object readPem(String pem) throws Exception {
        // Returns the first PEM object parsed into Bouncy Castle types, so the assertions compare
        // structures rather than PEM text.
        return new PEMParser(new StringReader(pem)).readObject();
    }

    @Test
    void exportsKeysUnderTheLabelsOfTheirEncodings() throws Exception {
        KeyPair kp = rsa();
        PemCertificateStore store = new PemCertificateStore();
        // Only a PKCS#8 private key is loaded, with an empty password.
        store.load(0, EncodingUtil.toPem(kp.getPrivate().getEncoded(), "PRIVATE KEY"), "");
        // No public key was loaded, so the exported public key must be computed from the private
        // key.
        assertEquals(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()), readPem(store.getPublicKeyPem("*", null)));
        assertEquals(PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()), readPem(store.getPrivateKeyPem("*", "")));
    }

    @Test
    void pkcs12StoreExportsTheCertificateKeyAndThePrivateKey() throws Exception {
        KeyPair kp = rsa();
        char[] password = "pw".toCharArray();
        // Triple-DES password-based encryption under "pw" protects both the certificate container
        // and the shrouded key bag.
        OutputEncryptor encryptor = new BcPKCS12PBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
                new CBCBlockCipher(new DESedeEngine())).build(password);
        // Both bags carry the same localKeyId {1, 2}, which ties the key to the certificate; its
        // hex form "0102" selects the key below.
        DEROctetString keyId = new DEROctetString(new byte[] { 1, 2 });
        PKCS12SafeBagBuilder cert = new JcaPKCS12SafeBagBuilder(selfSigned(kp, "Alice", new Date(System.currentTimeMillis() + 86400000L)))
                .addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyId);
        PKCS12SafeBagBuilder key = new JcaPKCS12SafeBagBuilder(kp.getPrivate(), encryptor)
                .addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyId);
        PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
        pfx.addEncryptedData(encryptor, cert.build());
        pfx.addData(key.build());
        Pkcs12CertificateStore store = new Pkcs12CertificateStore();
        // The MAC uses the same password that load receives.
        store.load(0, pfx.build(new BcPKCS12MacCalculatorBuilder(), password).getEncoded(), "pw");

        // "Alice" is the certificate's common name.
        assertEquals(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()), readPem(store.getPublicKeyPem("Alice", null)));
        PrivateKeyInfo exported = (PrivateKeyInfo) readPem(store.getPrivateKeyPem("0102", null));
        // Compares the parsed key structures, so only the key itself must match and not the
        // surrounding PrivateKeyInfo fields.
        assertEquals(PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey(), exported.parsePrivateKey());
    }
}
