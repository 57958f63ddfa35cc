/*
 * Checks Pkcs7Verifier, which takes a signed message in chunks through update, checks the CMS
 * signature in finish, and passes the signed content to a writer callback. One test streams an
 * S/MIME multipart/signed message whose text part uses bare line feeds. The other signs with the
 * content attached and checks how the two boolean arguments treat an untrusted or expired signer
 * certificate. Trusted certificates are passed as a Vector of X509CertWrapper.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.jupiter.api.Test;

class Pkcs7VerifierTest {
    private static byte[] sign(KeyPair kp, X509Certificate cert, byte[] content, boolean attached) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert));
        generator.addCertificates(new JcaCertStore(List.of(cert)));
        // With attached=false the signature is detached and carries no content; the signer's
        // certificate is always embedded, so it can be found without a store.
        return generator.generate(new CMSProcessableByteArray(content), attached).getEncoded();
    }

    private static Vector store(X509Certificate... certs) throws Exception {
        Vector store = new Vector();
        for (X509Certificate cert : certs) store.add(new X509CertWrapper(cert.getEncoded()));
        return store;
    }

    private static Pkcs7Verifier verify(byte[] message, int chunk, Pkcs7Verifier verifier) {
        // Splits the message into chunk-sized pieces with a shorter last piece (20 bytes at chunk
        // 7 gives 7, 7, 6), and calls finish only after every update.
        for (int i = 0; i < message.length; i += chunk) verifier.update(message, i, Math.min(chunk, message.length - i));
        verifier.finish();
        return verifier;
    }

    @Test
    void streamedSmimePartWithBareLineFeedsVerifies() throws Exception {
        KeyPair kp = PemCertificateStoreTest.rsa();
        X509Certificate cert = PemCertificateStoreTest.selfSigned(kp, "Signer", new Date(System.currentTimeMillis() + 86400000L));
        String head = "Content-Type: text/plain\r\n\r\n";
        String body = "first line\nsecond line\nthird line\nlast line";
        // The signature covers the part with CRLF line endings, but the message below carries bare
        // line feeds, so verification succeeds only if line endings are fixed before hashing.
        byte[] signature = sign(kp, cert, (head + body.replace("\n", "\r\n")).getBytes(StandardCharsets.US_ASCII), false);
        // Boundary B delimits the parts; the CRLF before each "--B" belongs to the delimiter, not
        // to the signed content.
        byte[] message = ("--B\r\n" + head + body + "\r\n--B\r\nContent-Type: application/pkcs7-signature\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(signature) + "\r\n--B--\r\n").getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The last two arguments, as the second test shows: true for the first requires the signer
        // certificate to be in the store, and true for the second lets an expired certificate
        // pass.
        Pkcs7Verifier verifier = new Pkcs7Verifier(null, content::write, store(cert),
                "Content-Type: multipart/signed; micalg=sha-256; boundary=B", false, true);
        verifier.setFixLineEndings(true);
        // A 7-byte chunk makes boundaries, CRLF pairs and base64 lines straddle update calls.
        verify(message, 7, verifier);
        // The writer receives the signed bytes with CRLF restored, and the digest name comes from
        // micalg in the content-type header.
        assertEquals(head + body.replace("\n", "\r\n"), content.toString(StandardCharsets.US_ASCII));
        assertEquals("sha-256", verifier.getDigestAlgorithm());
    }

    @Test
    void signerCertificateMustBeTrustedAndUnexpiredWhenAsked() throws Exception {
        KeyPair kp = PemCertificateStoreTest.rsa();
        X509Certificate cert = PemCertificateStoreTest.selfSigned(kp, "Signer", new Date(System.currentTimeMillis() + 86400000L));
        byte[] message = sign(kp, cert, "hello".getBytes(StandardCharsets.US_ASCII), true);
        // An empty store fails when trust is required; without that requirement the message
        // verifies and the embedded certificate is reported as the signer.
        assertThrows(VerificationException.class, () -> verify(message, 64, new Pkcs7Verifier(null, (b, o, l) -> { }, new Vector(), "", true, true)));
        assertArrayEquals(cert.getEncoded(), verify(message, 64, new Pkcs7Verifier(null, (b, o, l) -> { }, new Vector(), "", false, true))
                .getSignerCertificate().getEncoded());
        verify(message, 64, new Pkcs7Verifier(null, (b, o, l) -> { }, store(cert), "", true, false));

        // notAfter is one day in the past, so the certificate has expired while the signature
        // itself is still sound.
        X509Certificate expired = PemCertificateStoreTest.selfSigned(kp, "Signer", new Date(System.currentTimeMillis() - 86400000L));
        byte[] late = sign(kp, expired, "hello".getBytes(StandardCharsets.US_ASCII), true);
        verify(late, 64, new Pkcs7Verifier(null, (b, o, l) -> { }, store(expired), "", true, true));
        assertThrows(VerificationException.class, () -> verify(late, 64, new Pkcs7Verifier(null, (b, o, l) -> { }, store(expired), "", true, false)));
    }
}
