package SymeVio;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/// <summary>
/// Allows you to verify a PKCS #7 file part by part.
/// </summary>
/// <devdoc>
/// <para>This class is the main class used by clients to verify a PKCS #7 data. The
/// client is required to pass a certificate store and a message sink. This
/// object feeds input content to the sink and verifies the signature after
/// receiving the data.</para>
/// </devdoc>
class Pkcs7Verifier implements ByteWriter
{
  private ContentSink m_sink = null;
  private Pkcs7Parser m_pkcs7Parser = null;
  /**
   * Bytes the PKCS #7 parser has not consumed yet. In binary mode they are put in front of the
   * next buffer.
   */
  private byte[] m_leftOver = new byte[0];
  private byte[] m_digest = new byte[0];
  private byte[] m_signature = new byte[0];
  /**
   * Non-empty only when the content type carries a boundary; that switches update() into S/MIME
   * mode.
   */
  private byte[] m_endBoundary = new byte[0];
  private X509CertWrapper m_signer = null;
  private Vector m_certs = null;
  private DigestEngine m_md5 = null;
  private DigestEngine m_sha1 = null;
  /**
   * Only the digest named by micalg is created. With no usable micalg all six run; otherwise the
   * rest stay null.
   */
  private DigestEngine m_sha256 = null, m_sha384 = null, m_sha512 = null;
  private DigestEngine m_sha224 = null;
  private ByteArrayBuilder m_buffer = new ByteArrayBuilder();
  /**
   * S/MIME parse states: 0 first boundary, 1 content headers, 2 content, 3 signature headers, 4
   * signature blob, 5 done.
   */
  private int m_parseState = 0;
  private Vector m_caCerts = new Vector();
  private boolean m_firstBuffer = true;
  private Base64Decoder m_reader = null;
  private int m_bufferedLength = 0;
  /**
   * Holds content from write() until 64 KiB are pending. Whatever is still held is flushed in
   * finish().
   */
  private byte[] m_contentBuffer = new byte[64 * 1024];
  private String m_digestAlgorithm = "";
	private String m_smimeCapabilities = "";
  private boolean m_fixLineEnding = false;
  private boolean m_validateChain = true;
  private boolean m_allowExpired = true;
  private SignerListener m_eventListener = null;

  /// <summary>
  /// Constructor
  /// </summary>
  ///
  /// <param name="val_EventListener">the event listener in case of events</param>
  /// <param name="val_Sink">the sink that gets fed with incoming data</param>
  /// <param name="val_Certs">the certificate store that will be used to verify the chain</param>
  /// <param name="val_ContentType">the content type header</param>
  /// <param name="val_ValidateChain">check the certificate chain</param>
  /// <param name="val_AllowExpired">allow certificates that expired when signed</param>
  Pkcs7Verifier(SignerListener val_EventListener, // the event listener in case of events
    ContentSink val_Sink, // the sink
    Vector val_Certs, // the certificate store
    String val_ContentType, // the content type header
    boolean val_ValidateChain, // check the certificate chain
    boolean val_AllowExpired // allow certificates that expired when signed
   )
  {
    // initialization
    m_eventListener = val_EventListener;
    m_sink = val_Sink;
    m_certs = val_Certs;
    m_validateChain = val_ValidateChain;
    m_allowExpired = val_AllowExpired;
    m_pkcs7Parser = new Pkcs7Parser(this);
    try {
      String[] ao_Micalg = new String[] { "" };
      String[] ao_Boundary = new String[] { "" };
      parseContentType(val_ContentType, ao_Micalg, ao_Boundary);
      // Only a non-empty boundary enables S/MIME mode. "--" is prepended because a boundary line
      // in the body starts with it.
      if (ao_Boundary[0] != null && ao_Boundary[0].length() > 0) {
        m_endBoundary = EncodingUtil.stringToBytes("--" + ao_Boundary[0]);
      }
      if (EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha1") ||
          EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha-1")) {
        m_sha1 = CryptoFactory.createDigest("sha1");
      } else if (EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "md5")) {
        m_md5 = CryptoFactory.createDigest("md5");
      } else if (EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha-256") ||
          EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha256")) {
        m_sha256 = CryptoFactory.createDigest("sha-256");
      } else if (EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha-384") ||
          EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha384")) {
        m_sha384 = CryptoFactory.createDigest("sha-384");
      } else if (EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha-512") ||
          EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha512")) {
        m_sha512 = CryptoFactory.createDigest("sha-512");
      } else if (EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha-224") ||
          EncodingUtil.equalsIgnoreCase(ao_Micalg[0], "sha224")) {
        m_sha224 = CryptoFactory.createDigest("sha-224");
      } else {
        // With an unknown or missing micalg, the algorithm is learned only from the signature in
        // finish(), so every supported digest is computed over the content.
        m_sha1 = CryptoFactory.createDigest("sha1");
        m_md5 = CryptoFactory.createDigest("md5");
        m_sha256 = CryptoFactory.createDigest("sha-256");
        m_sha384 = CryptoFactory.createDigest("sha-384");
        m_sha512 = CryptoFactory.createDigest("sha-512");
        m_sha224 = CryptoFactory.createDigest("sha-224");
      }
    } catch (CryptoException cex) {
      // A digest that cannot be created surfaces from the constructor as StoreException 220.
      throw new StoreException(220, // 220: Unable to calculate message digest.
        cex.getMessage());
    }
  }

  /// <summary>
  /// Retrieves the message digest.
  /// This is only available after the whole PKCS #7 message was processed and verified.
  /// </summary>
  ///
  /// <returns>the message digest.</returns>
  public byte[] getDigest()
  {
    // Stays an empty array until finish() succeeds.
    return m_digest;
  }

  /// <summary>
  /// Retrieves the certificate that signed this content.
  /// This is only available after the whole PKCS #7 message was processed and verified.
  /// </summary>
  ///
  /// <returns>the certificate that signed this content.</returns>
  public X509CertWrapper getSignerCertificate()
  {
    return m_signer;
  }

  /// <summary>
  /// Allows the certificate store to be modified from outside
  /// </summary>
  ///
  /// <param name="val_Certs">the new certificate store</param>
  public void setCertificates(Vector val_Certs)
  {
    // m_certs is read in finish(), so a new store must be set before then to take effect.
    m_certs = val_Certs;
  }

  /// <summary>
  /// Returns a vector with extra certificates that may be embedded
  /// in the PKCS #7 data besides the signer's certificate.
  /// </summary>
  public Vector getExtraCertificates()
  {
    // The same vector is filled during verification with embedded certificates other than the
    // signer. It is also what chain validation builds paths from.
    return m_caCerts;
  }

  /// <summary>
  /// Gets the digest algorithm used in the signature.
  /// Available after the signature was verified.
  /// </summary>
  public String getDigestAlgorithm()
  {
    return m_digestAlgorithm;
  }

	public String getSmimeCapabilities()
  {
    return m_smimeCapabilities;
  }

  /// <summary>
  /// By default, data is not checked. If this is enabled before the
  /// verification starts, line endings of the signed S/MIME content are
  /// normalized before the message digest is calculated.
  /// </summary>
  ///
  /// <param name="fixLineEndings">whether to normalize line endings.</param>
  public void setFixLineEndings(boolean fixLineEndings)
  {
    m_fixLineEnding = fixLineEndings;
  }

  /// <summary>
  /// Verifies the input buffer.
  /// </summary>
  ///
  /// <param name="bBuff">the buffer.</param>
  /// <param name="uiOffset">the offset within the buffer.</param>
  /// <param name="uiLen">the length to read.</param>
  ///
  /// <returns> the number of bytes consumed by the PKCS #7 parser;
  ///	always 0 for S/MIME content.
  ///	</returns>
  public int update(byte[] bBuff, int uiOffset, int uiLen)
  {
    try {
      // S/MIME mode?
      if (m_endBoundary.length > 0) {
        // S/MIME as stream.
        int uiTmpOffset = 0, uiEndOffset = uiOffset + uiLen;
        // Cases fall through on purpose so one call can cross several states. Each case appends
        // bBuff and then moves uiOffset to uiEndOffset. A later case therefore appends an empty
        // range instead of the same bytes twice.
        switch (m_parseState) {
          case 0:
            // Looking for first boundary.
            m_buffer.appendRange(bBuff, uiOffset, uiEndOffset);
            uiOffset = uiEndOffset;
            uiTmpOffset = m_buffer.indexOf(m_endBoundary);
            if (uiTmpOffset < 0) {
              return 0;
            }
            // Drops everything up to the boundary plus the two bytes after it, the line break that
            // ends the boundary line.
            m_buffer.removeRange(0, uiTmpOffset + m_endBoundary.length + 2);
            m_parseState = 1;

          case 1:
            // Looking for the end of the part headers.
            m_buffer.appendRange(bBuff, uiOffset, uiEndOffset);
            uiOffset = uiEndOffset;
            uiTmpOffset = m_buffer.indexOf(KeyStoreBase.HEADER_END);
            if (uiTmpOffset < 0) {
              return 0;
            }
            // The content part headers count as signed content, so they are digested and passed to
            // the sink like the body.
            byte[] head =
              m_buffer.copyRange(0, uiTmpOffset + KeyStoreBase.HEADER_END.length);
            m_buffer.removeRange(0, uiTmpOffset + KeyStoreBase.HEADER_END.length);
            updateDigests(head);
            m_sink.write(head, 0, head.length);
            m_parseState = 2;

          case 2:
            // Looking for the next boundary
            m_buffer.appendRange(bBuff, uiOffset, uiEndOffset);
            uiOffset = uiEndOffset;
            uiTmpOffset = m_buffer.indexOf(m_endBoundary);
            if (uiTmpOffset < 0) {
              // No boundary yet. The last boundary length + 2 bytes stay buffered, because a
              // boundary split across calls, with its preceding line break, may begin there.
              // Example: boundary "--b" (3 bytes) and 10 buffered bytes release 5 and keep 5.
              if (m_buffer.length() > m_endBoundary.length + 2) {
                byte[] data = m_buffer.copyRange(0,
                    m_buffer.length() - (m_endBoundary.length + 2));
                // Line endings are normalized only in body data, not in the headers digested in
                // state 1.
                if (m_fixLineEnding) {
                  data = normalizeLineEndings(data);
                }
                updateDigests(data);
                m_buffer.removeRange(0, m_buffer.length() - (m_endBoundary.length + 2));
                m_sink.write(data, 0, data.length);
              }
              return 0;
            } else {
              if (uiTmpOffset > 1) {
                // The two bytes before the boundary are the line break that belongs to the
                // boundary, so they are left out of the signed content.
                byte[] data = m_buffer.copyRange(0, uiTmpOffset - 2);
                if (m_fixLineEnding) {
                  data = normalizeLineEndings(data);
                }
                updateDigests(data);
                m_buffer.removeRange(0, uiTmpOffset + m_endBoundary.length +
                  2);
                m_sink.write(data, 0, data.length);
              }
              m_parseState = 3;
            }

          case 3:
            // Looking for the end of the signature part headers.
            m_buffer.appendRange(bBuff, uiOffset, uiEndOffset);
            uiOffset = uiEndOffset;
            uiTmpOffset = m_buffer.indexOf(KeyStoreBase.HEADER_END);
            if (uiTmpOffset < 0) {
              return 0;
            }
            // Signature part headers are skipped: they are neither digested nor sent to the sink.
            m_buffer.removeRange(0, uiTmpOffset + KeyStoreBase.HEADER_END.length);
            m_parseState = 4;

          case 4:
            // Collecting the signature blob.
            m_buffer.appendRange(bBuff, uiOffset, uiEndOffset);
            uiOffset = uiEndOffset;
            uiTmpOffset = m_buffer.indexOf(m_endBoundary);
            if (uiTmpOffset >= 0) {
              // The blob is only stored here and is decoded and parsed in finish(). Without a
              // closing boundary m_signature stays empty.
              m_signature = m_buffer.copyRange(0, uiTmpOffset);
              m_parseState = 5;
            }
            return 0;

          default:
            // Once in state 5, further input is ignored.
            return 0;
        }
      } else {
        // Detect Base64 input on the very first buffer.
        if (m_firstBuffer) {
          // Base64 detection looks only at the first buffer; every later buffer is handled the
          // same way.
          if (Base64Util.hasBase64Header(bBuff, uiOffset, uiLen)) {
            m_reader = new Base64Decoder();
          }
          m_firstBuffer = false;
        }
        // Have them decoded first.
        if (m_reader != null) {
          // From here bBuff holds decoded bytes, so offset and length are reset to cover them.
          bBuff = m_reader.decode(bBuff, uiOffset, uiLen);
          uiOffset = 0;
          uiLen = bBuff.length;
        }
        byte[] bExt = new byte[m_leftOver.length + uiLen];
        System.arraycopy(m_leftOver, 0, bExt, 0, m_leftOver.length);
        System.arraycopy(bBuff, uiOffset, bExt, m_leftOver.length, uiLen);
        // The parser returns how many bytes it consumed; the rest is kept
        // for the next call.
        int iConsumed = m_pkcs7Parser.parse(bExt, 0);
        // Unconsumed bytes, such as a partly received structure, carry into the next call.
        // Example: 100 bytes with 60 consumed leave 40 in m_leftOver.
        m_leftOver = new byte[bExt.length - iConsumed];
        System.arraycopy(bExt, iConsumed, m_leftOver, 0,
          bExt.length - iConsumed);
        return iConsumed;
      }
    } catch (Exception ex) {
      // Abort and cancel exceptions pass through unchanged. StoreException codes 447 and 304 keep
      // their code; anything else becomes code 196.
      if (ex instanceof OperationAbortedException) {
        throw (OperationAbortedException) ex;
      } else if (ex instanceof OperationCanceledException) {
        throw (OperationCanceledException) ex;
      } else if (ex instanceof StoreException &&
          ((StoreException) ex).getCode() == 447) {
        // 447: Missing data.
        throw new VerificationException(ex,
            447, // 447: Missing data.
            "Missing data.");
      } else if (ex instanceof StoreException &&
          ((StoreException) ex).getCode() == 304) {
        throw new VerificationException(ex,
            304,
            StoreException.messageOf(ex));
      } else {
        throw new VerificationException(ex,
            196, // 196: Signature is not a correct PKCS7 signature.
            "Signature is not a correct PKCS7 signature.");
      }
    }
  }

  /// <summary>
  /// Signal the parser that no more data is available and thus, verify
  /// the content.
  /// </summary>
  ///
  /// <devdoc>
  /// <para>All the verification work will be done in here.</para>
  /// </devdoc>
  public void finish()
  {
    try {
      // Content still held by write() must reach the digests before they are finished below.
      if (m_bufferedLength > 0) {
        updateDigestsRange(m_contentBuffer, 0, m_bufferedLength);
        m_sink.write(m_contentBuffer, 0, m_bufferedLength);
      }
      // Signature is available?
      if (m_endBoundary.length > 0) {
        // In S/MIME mode the signature blob is decoded and parsed only here, after all content has
        // been digested.
        m_signature = decodeSignatureBlob(m_signature);
        m_pkcs7Parser.parseAll(m_signature);
      }
      // Digests that were never created are passed as null.
      VerificationResult so_Result = verifySignature(m_pkcs7Parser, m_eventListener,
        m_certs, m_caCerts,
        m_validateChain, // validate Certificate Chain
        m_allowExpired // allow expired certificates
        ,
        finishDigest(m_md5), finishDigest(m_sha1),
        finishDigest(m_sha256), finishDigest(m_sha384),
        finishDigest(m_sha512), finishDigest(m_sha224)
        );
      // Results are stored only on success. After a failure the getters keep their earlier values.
      m_digestAlgorithm = so_Result.digestAlgorithm;
      m_digest = so_Result.digest;
      m_signer = so_Result.signer;
			m_smimeCapabilities = so_Result.smimeCapabilities;
    } catch (Exception e) {
      if (e instanceof StoreException) {
        StoreException se = (StoreException) e;
        throw new VerificationException(se, se.getCode(), se.getMessage());
      } else {
        throw new VerificationException(e,
            196, // 196: Signature is not a correct PKCS7 signature.
            StoreException.messageOf(e));
      }
    }
  }

  private static VerificationResult verifySignature(Pkcs7Parser pkcs7Parser,
      SignerListener eventListener, Vector caCerts, Vector reserveCaCerts,
      boolean validateChain, boolean allowExpiredCert,
      byte[] md5Digest, byte[] sha1Digest,
      byte[] sha256Digest, byte[] sha384Digest,
      byte[] sha512Digest, byte[] sha224Digest)
  {
    // A parse that has not reached the end of the structure is reported as 447.
    if (!pkcs7Parser.complete) {
      // 447: Missing data.
      throw new VerificationException(447, "No more data.");
    }
    if (!(pkcs7Parser.contentInfo.
        content instanceof SignedData)) {
      throw new VerificationException(196,
          "Signature is not a correct PKCS7 signature."); // 196
    }
    SignedData so_Signed =
      (SignedData) pkcs7Parser.contentInfo.
      content;
    // Only a zero signer count is rejected here; several signers are handled below.
    if (so_Signed.signerInfos.count() <= 0) {
      throw new VerificationException(196, // 196
          "Message was signed by multiple signers, or none.");
    } else if (so_Signed.digestAlgorithms.count() != 1) {
      throw new VerificationException(196, // 196
          "Signed message contained multiple message digests, or else none.");
    }
    if (so_Signed.signerInfos.count() == 1) {
      return verifySigner(pkcs7Parser, 0, eventListener, caCerts,
        reserveCaCerts, validateChain, allowExpiredCert, md5Digest,
        sha1Digest, sha256Digest, sha384Digest, sha512Digest,
        sha224Digest);
    } else {
      // Try each signer; report the first signer's failure if none verifies.
      VerificationException so_Ex = null;
      // The first signer that verifies wins. If none does, the first signer's exception is
      // rethrown.
      for (int uiCnt = 0; uiCnt < so_Signed.signerInfos.count(); uiCnt++) {
        try {
          return verifySigner(pkcs7Parser, uiCnt, eventListener,
            caCerts, reserveCaCerts, validateChain, allowExpiredCert,
            md5Digest, sha1Digest, sha256Digest, sha384Digest,
            sha512Digest, sha224Digest);
        } catch (VerificationException ex) {
          if (uiCnt == 0) {
            so_Ex = ex;
          }
        }
      }
      throw so_Ex;
    }
  }

  private static VerificationResult verifySigner(Pkcs7Parser pkcs7Parser, int index,
      SignerListener eventListener, Vector caCerts, Vector reserveCaCerts,
      boolean validateChain, // validate certificate Chain
      boolean allowExpiredCert, // allow expired certificates
      byte[] md5Digest, byte[] sha1Digest, byte[] sha256Digest,
      byte[] sha384Digest, byte[] sha512Digest, byte[] sha224Digest)
  {
    try {
      VerificationResult so_Res = new VerificationResult();
      SignedData so_Signed =
        (SignedData) pkcs7Parser.contentInfo.
        content;
      AlgorithmIdentifier so_DigestAI =
        (AlgorithmIdentifier)so_Signed.digestAlgorithms.item(0);
      // The following holds all the signer info.
      SignerInfo ou_Signer =
        (SignerInfo) so_Signed.signerInfos.item(index);
      // The signer must use the same digest algorithm as the signed data.
      if (!ou_Signer.digestAlgorithm.
          algorithm.id.equals(so_DigestAI.algorithm.id)) {
        throw new VerificationException(220, // 220: Unable to calculate message digest.
          "Mismatch in message digest algorithm information.");
      }
      // Now, also check the signature algorithm we are dealing with.
      if (!ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.1") &&  //  rsaEncryption
          !ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.4") &&  //  md5WithRSAEncryption
          !ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.5") &&  //  sha1WithRSAEncryption
          !ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.11") && //  sha256WithRSAEncryption
          !ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.12") && //  sha384WithRSAEncryption
          !ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.13") && //  sha512WithRSAEncryption
          !ou_Signer.digestEncryptionAlgorithm.algorithm.id.equals(
          "1.2.840.113549.1.1.14") //  sha224WithRSAEncryption
          ) {
        // Only the RSA signature algorithms listed above are accepted; any other throws 220.
        throw new VerificationException(220, // 220: Unable to calculate message digest.
          "Message digest was encrypted with unknown algorithm.");
      }
      // Find the issuer info in a transportable format.
      String sSerNumHex = new BigInteger(1,
        ou_Signer.issuerAndSerialNumber.serialNumber.value).toString(16);
      // Pad the serial number with leading zeros to the full byte length.
      for (int iCnt = sSerNumHex.length(); iCnt <
          ou_Signer.issuerAndSerialNumber.serialNumber.value.length * 2; iCnt++) {
        sSerNumHex = "0" + sSerNumHex;
      }
      // Get the payload.
      byte[] bPayload = ou_Signer.encryptedDigest.value;
      // Find the issuer in the X500 format.
      String sSubjectName = "";
      Vector of_RDNs =
        ou_Signer.issuerAndSerialNumber.issuer.rdns.items;
      for (int iCnt = 0; iCnt < of_RDNs.size(); iCnt++) {
        Vector of_NVPs =
          ((RelativeDistinguishedName)of_RDNs.get(iCnt)).attributes;
        for (int iCnt2 = 0; iCnt2 < of_NVPs.size(); iCnt2++) {
          AttributeTypeAndValue ou_NVP =
            (AttributeTypeAndValue)of_NVPs.get(iCnt2);
          String sOID = ou_NVP.attributeType.id, sValue = "";
          // Tag 30 is the ASN.1 BMPString, stored as UTF-16 big-endian. Other string types go
          // through bytesToString.
          if (ou_NVP.attributeValue.tag == 30) {
            sValue = EncodingUtil.decodeString(ou_NVP.attributeValue.value,
                "UTF-16BE");
          } else {
            sValue = EncodingUtil.bytesToString(ou_NVP.attributeValue.value);
          }
          // double quote any strings that contain a comma
          if (sValue.indexOf(",") >= 0) {
            sValue = "\"" + sValue + "\"";
          }
          // Convert it to readable format, if the case.
          if (CryptoUtil.oidToName(sOID) != null) {
            sOID = CryptoUtil.oidToName(sOID);
          }
          // Attributes are joined in encoded order with ", ", e.g. CN=a, O="b, c". The result must
          // equal getSubject() of a store certificate for the direct match below.
          sSubjectName = sSubjectName +
            ((sSubjectName.length() > 0) ? ", " : "") +
            sOID + "=" + sValue;
        }
      }
      // Decide when to fire the event.
      if (eventListener != null) {
        // Fired before any certificate lookup, so the listener learns the signer even if
        // verification later fails.
        eventListener.signerFound(sSubjectName, sSerNumHex);
      }
      // Now, let's find the signer DN and serial number
      // in this format.
      X509CertWrapper sc_Signer = null;
      // Let's process the signer in the vector.
      if (caCerts != null && caCerts.size() > 0) {
        // Let's try to find it in a vector, first.
        for (int iCnt = 0; iCnt < caCerts.size(); iCnt++) {
          sc_Signer = (X509CertWrapper)caCerts.get(iCnt);
          if (sc_Signer != null) {
            // The subject is compared exactly, the serial number case-insensitively.
            if (sc_Signer.getSubject().equals(
                sSubjectName) &&
                sc_Signer.getSerialNumber(
                ).toUpperCase().equals(sSerNumHex.toUpperCase())) {
              // this is the right guy
              break;
            }
          }
          // Reset so that a non-matching last entry does not count as found.
          sc_Signer = null;
        }
        // Now, check in the wild cards for any key that might be able to
        // handle this key.
        if (sc_Signer == null) {
          for (int iCnt = 0; iCnt < caCerts.size(); iCnt++) {
            sc_Signer = (X509CertWrapper)caCerts.get(iCnt);
            if (sc_Signer != null &&
                sc_Signer.getSubjectPattern().equals("*")) {
              try {
                // Raise exception back in real mode, in case
                // of a bad certificate.
                sc_Signer.bind(sSubjectName, sSerNumHex);
              } catch (Exception ex) {
                throw new VerificationException(201, // 201: Certificate not found in the specified store
                  "The certificate was not found in the specified store. The expected certificate's serial number is: "
                  + sSerNumHex +
                  ".");
              }
              break;
            } else {
              sc_Signer = null;
            }
          }
        }
        // Otherwise fall back to the first certificate in the store.
        if (sc_Signer == null) {
          sc_Signer = (X509CertWrapper)caCerts.
            get(0);
        }
      }
      Asn1Certificate ou_CurrCert = null;
      byte[] bCurrCert =
        (sc_Signer == null) ? KeyStoreBase.EMPTY_BYTES : sc_Signer.getEncoded();
      // A null or empty encoding means the signer certificate must come from the message itself.
      if (bCurrCert == null || bCurrCert.length == 0) {
        // Getting the certificate that we will check for. On failure raise
        // exception - signature is not good.
        if (so_Signed.certificates.count() == 0) {
          // We raise exception.
          throw new VerificationException(198,
            "A certificate was not provided, and was not included in the signed message. The expected certificate's serial number is: "
             + sSerNumHex +
            ".");
        }
        // Grab all the certs that come with the payload.
        for (int iCnt = 0; iCnt < so_Signed.certificates.count(); iCnt++) {
          // Get the certificate that we have to parse.
          CertificateChoice ou_Opt =
            (CertificateChoice) so_Signed.certificates.item(iCnt);
          Asn1Certificate ou_Cert = null;
          if (ou_Opt.certificate != null) {
            ou_Cert = ou_Opt.certificate;
          } else if (ou_Opt.extendedCertificate != null) {
            // It is a foreign certificate.
            ou_Cert = ou_Opt.extendedCertificate.certificateInfo.certificate;
          } else {
            // Signed content must be empty.
            throw new VerificationException(196, // 196: Signature is not a correct PKCS7 signature.
              "Signed content contained an empty certificate.");
          }
          // Parse the certificate.
          if (ou_CurrCert == null && EncodingUtil.bytesEqual(ou_Cert.tbsCertificate.serialNumber.value,
              ou_Signer.issuerAndSerialNumber.serialNumber.value)) {
            // It has a chance - get the serial number and then stash it.
            ou_CurrCert = ou_Cert;
            // If we found the certificate that we were looking
            // for, let us keep its bytes somewhere,
            bCurrCert = ou_CurrCert.encode();
          } else {
            // Any other certificate is an extra certificate that
            // might be there.
            reserveCaCerts.add(new X509CertWrapper(ou_Cert.encode()));
          }
        }
        if (ou_CurrCert == null) {
          // 201: Certificate not found in the specified store
          throw new VerificationException(201,
            "Could not find a certificate matching the signature. The expected certificate's serial number is: " +
            sSerNumHex + ".");
        }
        // A certificate that came with the message is trusted only through a chain.
        if (validateChain) {
          // Chains are validated only for a certificate taken from the message; a store
          // certificate is not chain-checked here.
          validateCertificateChain(bCurrCert, reserveCaCerts, allowExpiredCert);
        }
      } else {
        // Parse the certificate.
        ou_CurrCert = new Asn1Certificate();
        ou_CurrCert.decode(bCurrCert);
        // First we check the serial number, to make sure it matches the signature.
        if (!EncodingUtil.bytesEqual(
            ou_CurrCert.tbsCertificate.serialNumber.value,
            ou_Signer.issuerAndSerialNumber.serialNumber.value)) {
          // 201: Certificate not found in the specified store.
          throw new VerificationException(201,
            "The certificate specified does not match the signature. The expected certificate's serial number is: "
            +
            sSerNumHex + ".");
        }
      }
      // Unless expired certificates are allowed, the signer's certificate must be valid now.
      if (!allowExpiredCert) {
        // checkValidity uses the current time and throws if the certificate is expired or not yet
        // valid.
        CryptoUtil.toX509Certificate(bCurrCert).checkValidity();
      }
      byte[] bSignature = null;
      // Get the public key of the certificate.
      RsaPublicKeyStructure ou_PublicKey =
        (RsaPublicKeyStructure)ou_CurrCert.tbsCertificate.subjectPublicKeyInfo.publicKey;
      // Decrypt the signature with the public key.
      if (validateChain) {
        // bSignature is set only when validateChain is true, and is read only in the matching
        // branch below.
        bSignature =
          RsaUtil.decryptSignature(bPayload, // the encrypted payload
            ou_PublicKey.modulus.value, // the modulus
            ou_PublicKey.publicExponent.value // the exponent
          );
      }
      // Now get the info on the hashing algorithm used to sign it.
      if (so_DigestAI.algorithm.id.equals("1.2.840.113549.2.5")) {
        so_Res.digestAlgorithm = "md5";
        so_Res.digest = md5Digest;
      } else if (so_DigestAI.algorithm.id.equals(
          "1.3.14.3.2.26")) {
        so_Res.digestAlgorithm = "sha1";
        so_Res.digest = sha1Digest;
      } else if (so_DigestAI.algorithm.id.equals(
          "2.16.840.1.101.3.4.2.1")) {
        so_Res.digestAlgorithm = "sha-256";
        so_Res.digest = sha256Digest;
      } else if (so_DigestAI.algorithm.id.equals(
          "2.16.840.1.101.3.4.2.2")) {
        so_Res.digestAlgorithm = "sha-384";
        so_Res.digest = sha384Digest;
      } else if (so_DigestAI.algorithm.id.equals(
          "2.16.840.1.101.3.4.2.3")) {
        so_Res.digestAlgorithm = "sha-512";
        so_Res.digest = sha512Digest;
      } else if (so_DigestAI.algorithm.id.equals(
          "2.16.840.1.101.3.4.2.4")) {
        so_Res.digestAlgorithm = "sha-224";
        so_Res.digest = sha224Digest;
      }
      // The digest of the received content.
      byte[] bLocalDigest = EncodingUtil.copy(so_Res.digest);
      // Prepare the message digest that we use to compare.
      byte[] bNewLocalDigest = null;
      if (!ou_Signer.authenticatedAttributes.present) {
        // If there are no authenticated attributes, then it's easy.
        bNewLocalDigest = bLocalDigest;
      } else {
        // The signature covers the attributes encoded as a SET OF. The stored encoding carries the
        // implicit [0] tag, so its first byte is replaced with 0x31 before digesting.
        byte[] bTmp = ou_Signer.authenticatedAttributes.encode();
        bTmp[0] = 0x31; // re-tag the implicit [0] as a SET
        bNewLocalDigest = computeDigest(bTmp, so_DigestAI.
          algorithm.id);
        // Let's find the digest in the signer's structure.
        boolean bFoundMsgDigest = false;
        for (int uiCnt = 0; uiCnt < ou_Signer.authenticatedAttributes.count(); uiCnt++) {
          if (((Asn1Attribute)ou_Signer.authenticatedAttributes.item(uiCnt)).
              type.id.equals("1.2.840.113549.1.9.4")) { // Message Digest
            // Let's verify it.
            Asn1ValueSet so_Values =
              ((Asn1Attribute)ou_Signer.authenticatedAttributes.item(uiCnt)).values;
            // The messageDigest attribute must hold exactly one value, and that value must equal
            // the content digest.
            if (so_Values.count() != 1) {
              throw new VerificationException(196, // 196: Signature is not a correct PKCS7 signature.
                "Could not find Message Digest in authenticatedAttributes.");
            }
            Asn1Value ou_Destruct = so_Values.item(0);
            // Destruct it and it is done.
            Asn1OctetString ou_Digest = new Asn1OctetString();
            ou_Digest.decode(ou_Destruct.encode());
            // Compare this as octet strings, byte by byte.
            if (!EncodingUtil.bytesEqual(ou_Digest.value,
                bLocalDigest)) {
              throw new VerificationException(196, // 196: Signature is not a correct PKCS7 signature.
                "Message digest mismatch in signature.");
            } else {
              // So, they are identical, so let's get busy.
              bFoundMsgDigest = true;
            }
          } else if
              (((Asn1Attribute)ou_Signer.authenticatedAttributes.item(uiCnt)).
              type.id.equals("1.2.840.113549.1.9.15")) { // S/MIME algorithm capabilities
            // Let's get the ASN value.
            Asn1ValueSet so_Values =
              ((Asn1Attribute)ou_Signer.authenticatedAttributes.item(uiCnt)).values;
            // Only the first capabilities value is read.
            if (so_Values.count() >= 1) {
              Asn1Value ou_Destruct = so_Values.item(0);
              so_Res.smimeCapabilities = capabilityAlgorithms(
                ou_Destruct.value);
            }
          }
        }
        // When authenticated attributes are present, a messageDigest attribute among them is
        // mandatory.
        if (!bFoundMsgDigest) {
          throw new VerificationException(196, // 196: Signature is not a correct PKCS7 signature.
            "Unable to find message digest in signature.");
        }
      }
      // Verify the digest based on the algorithm.
      if (validateChain) {
        // The decrypted block is first compared as a bare digest, then decoded as a DigestInfo and
        // its inner digest compared.
        if (!EncodingUtil.bytesEqual(bNewLocalDigest, bSignature)) {
          // Otherwise compare against the digest inside the decrypted
          // DigestInfo structure.
          DigestInfo ou_Struct =
            new DigestInfo();
          ou_Struct.decode(bSignature);
          if (!EncodingUtil.bytesEqual(bNewLocalDigest,
              ou_Struct.digest.value)) {
            throw new VerificationException(196, // 196: Signature is not a correct PKCS7 signature.
              "Signature is not valid!");
          }
        }
      } else {
        RsaKey rsaPublicKey = new RsaKey();
        rsaPublicKey.exponent = ou_PublicKey.publicExponent.value;
        rsaPublicKey.modulus = ou_PublicKey.modulus.value;
        // digestNameForOid throws 220 for an unrecognized digest OID.
        String md = digestNameForOid(so_DigestAI.algorithm.id);
        boolean blVerified = false;
        // With expired certificates allowed the CryptoFactory check is used, otherwise RsaSigner.
        if (allowExpiredCert) {
          blVerified = CryptoFactory.verifySignature(rsaPublicKey,
              bPayload, bNewLocalDigest, md);
        } else {
          RsaSigner verifier = new RsaSigner();
          verifier.init(rsaPublicKey);
          blVerified = verifier.verify(bNewLocalDigest,
              md, bPayload, false, null, 0, false);
        }
        if (!blVerified) {
          throw new VerificationException(196, // 196: Signature is not a correct PKCS7 signature.
            "Signature is not valid!");
        }
      }
      // Set the signer.
      so_Res.signer = new X509CertWrapper(bCurrCert);
      return so_Res;
    } catch (Exception e) {
      // StoreExceptions keep their code; all other failures become 196.
      if (e instanceof StoreException) {
        StoreException se = (StoreException) e;
        throw new VerificationException(se, se.getCode(), se.getMessage());
      } else {
        throw new VerificationException(e,
            196, // 196: Signature is not a correct PKCS7 signature.
            StoreException.messageOf(e));
      }
    }
  }
 
  /// <summary>
  /// Checks that the certificate chains to a root that the JDK trusts, through the
  /// other certificates of the message. An allowed expired certificate is checked
  /// as of the start of its validity.
  /// </summary>
  private static void validateCertificateChain(byte[] bCert, Vector vtCerts,
      boolean allowExpiredCert) throws GeneralSecurityException
  {
    X509Certificate so_Cert = CryptoUtil.toX509Certificate(bCert);
    Vector vtAll = new Vector();
    // The signer certificate goes into the collection store as well as the selector, so the
    // builder can find it.
    vtAll.add(so_Cert);
    for (int iCnt = 0; iCnt < vtCerts.size(); iCnt++) {
      vtAll.add(CryptoUtil.toX509Certificate(
        ((X509CertWrapper)vtCerts.get(iCnt)).getEncoded()));
    }
    TrustManagerFactory so_Tmf = TrustManagerFactory.getInstance(
      TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore loads the JDK default trust store. Its accepted issuers become the trust
    // anchors.
    so_Tmf.init((KeyStore) null);
    X509Certificate[] ao_Roots =
      ((X509TrustManager) so_Tmf.getTrustManagers()[0]).getAcceptedIssuers();
    Set so_Anchors = new HashSet();
    for (int iCnt = 0; iCnt < ao_Roots.length; iCnt++) {
      so_Anchors.add(new TrustAnchor(ao_Roots[iCnt], null));
    }
    X509CertSelector so_Target = new X509CertSelector();
    so_Target.setCertificate(so_Cert);
    PKIXBuilderParameters so_Params = new PKIXBuilderParameters(so_Anchors, so_Target);
    so_Params.addCertStore(CertStore.getInstance("Collection",
      new CollectionCertStoreParameters(vtAll)));
    // Revocation is not checked when building the path.
    so_Params.setRevocationEnabled(false);
    if (allowExpiredCert) {
      // With expired certificates allowed, the whole path is checked as of the signer
      // certificate's notBefore date rather than now.
      so_Params.setDate(so_Cert.getNotBefore());
    }
    try {
      CertPathBuilder.getInstance("PKIX").build(so_Params);
    } catch (CertPathBuilderException ex) {
      // Only path-building failures map to 201. Other GeneralSecurityExceptions reach the caller's
      // catch, which maps them to 196.
      throw new VerificationException(ex, 201,
        "The signer's certificate does not chain to a trusted root: " + ex.getMessage());
    }
  }

	/**
	 * Parses a run of concatenated SEQUENCEs, one per capability. Returns the distinct algorithm
	 * names comma-separated, in order of first appearance: names x, y, x give "x,y". Empty input
	 * gives "".
	 */
	private static String capabilityAlgorithms(byte[] bCapabilities)
  {
    Vector vsMicalg = new Vector();
    int iLeft = bCapabilities.length;
    byte[] bTmp = bCapabilities;
    //.................................................................
    // First loop to collect the distinct algorithms.
    //.................................................................
    while (iLeft > 0) {
      // Parse an ASN.1 structure header.
      Asn1Sequence ou_Struct =
        new Asn1Sequence(bTmp);
      ou_Struct.readHeader();
      // This must be a SEQUENCE.
      if ((ou_Struct.getTag() & 0x10) !=
          0x10) {
        // We stop it, it must be something else at this point.
        break;
      }
      // Check the content bounds against the received data size.
      if (ou_Struct.getContentLength() + ou_Struct.headerLength > bTmp.length) {
        break;
      }
      // Split off this structure from the rest of the data.
      byte[] bCapability = new byte[ou_Struct.getContentLength() +
        ou_Struct.headerLength];
      // The remainder is copied into a new array on each pass, so bTmp always starts at the next
      // capability.
      byte[] bNewTmp = new byte[bTmp.length - bCapability.length];
      System.arraycopy(bTmp, 0, bCapability, 0, bCapability.length);
      // If we have anything left in the buffer,
      // keep it for the next parsing session.
      System.arraycopy(bTmp, bCapability.length, bNewTmp, 0, bNewTmp.length);
      // Adjust the length of the remaining content.
      iLeft = bNewTmp.length;
      // Adjust the buffer.
      bTmp = bNewTmp;
      // Let's get a wrapper first.
      Asn1Sequence ou_Capability =
        new Asn1Sequence(bCapability);
      // Move down ...
      ou_Capability.enter();
      String sAlgorithm = CryptoUtil.capabilityAlgorithm(ou_Capability.currentValue());
      // Make sure we do not add them more than once.
      boolean bFound = false;
      for (int uiIdx2 = 0; uiIdx2 < vsMicalg.size(); uiIdx2++) {
        if (vsMicalg.get(uiIdx2).equals(
            sAlgorithm)) {
          bFound = true;
          break;
        }
      }
      if (!bFound) {
        vsMicalg.add(sAlgorithm);
      }
    }
    //.................................................................
    // Second loop to join them into a comma separated list.
    //.................................................................
    String sMicalg = "";
    for (int uiIdx = 0; uiIdx < vsMicalg.size(); uiIdx++) {
      if (uiIdx == 0) {
        sMicalg += vsMicalg.get(uiIdx);
      } else {
        sMicalg += "," + vsMicalg.get(uiIdx);
      }
    }
    return sMicalg;
  }

  /// <summary>
  /// Buffers the content and passes it to the digests and the sink
  /// once the buffer is full.
  /// </summary>
  ///
  /// <param name="bBuff">the buffer.</param>
  /// <param name="uiOffset">the offset within the buffer.</param>
  /// <param name="uiLen">the length to read.</param>
  public void write(byte[] bBuff, int uiOffset, int uiLen)
  {
    // Example: 60000 bytes buffered plus a 6000-byte write make 66000 ≥ 65536. One 66000-byte
    // array then goes to the digests and the sink, and the buffer empties. Bytes leave in arrival
    // order, so the digests and the sink see the same sequence.
    if (m_bufferedLength + uiLen >= m_contentBuffer.length) {
      // Flush the buffered data together with the new data.
      byte[] bl_Tmp = new byte[m_bufferedLength + uiLen];
      System.arraycopy(m_contentBuffer, 0, bl_Tmp, 0, m_bufferedLength);
      System.arraycopy(bBuff, uiOffset, bl_Tmp, m_bufferedLength, uiLen);
      updateDigestsRange(bl_Tmp, 0, bl_Tmp.length);
      m_sink.write(bl_Tmp, 0, bl_Tmp.length);
      m_bufferedLength = 0;
    } else {
      // Copy the new info to our buffer.
      System.arraycopy(bBuff, uiOffset, m_contentBuffer, m_bufferedLength, uiLen);
      m_bufferedLength += uiLen;
    }
  }

  private void parseContentType(String val_ContentType,
      String[] ao_Micalg, String[] ao_Boundary) throws StoreException
  {
    ao_Boundary[0] = "";
    ao_Micalg[0] = "";
    Vector vtHeaders = new Vector();
    // We parse the headers of the mime part, so we can
    // get the boundary from there.
    MimeHeaderParser.parse(vtHeaders, val_ContentType);
    for (int uiIndex = 0; uiIndex < vtHeaders.size(); uiIndex++) {
      MimeHeader ou_Header = (MimeHeader)vtHeaders.
        elementAt(uiIndex);
      // Can exit if found content-type
      if (ou_Header.isNamed("Content-Type")) {
        // Stops at a Content-Type header once both values are known. Values found earlier are not
        // overwritten by later headers.
        if (ao_Micalg[0].length() > 0 && ao_Boundary[0].length
            () > 0) {
          return;
        }
        // Let's check the parameters.
        String sParam = ou_Header.getValue();
        int uiPos = sParam.indexOf(';');
        // Parameters are read only after a ';' past position 0. A value without parameters leaves
        // both results empty.
        if (uiPos > 0) {
          // Parse the parameters.
          Vector vt_Params =
            MimeParameters.parse(sParam.substring(
              uiPos + 1).trim());
          if (ao_Micalg[0].length() <= 0) {
            ao_Micalg[0] = MimeParameters.get(vt_Params,
                "micalg");
          }
          if (ao_Boundary[0].
              length() <= 0) {
            ao_Boundary[0] =
              MimeParameters.get(vt_Params,
                  "boundary");
          }
        }
        // Content type found - exit ...
        if (ao_Micalg[0].length() > 0 && ao_Boundary[0].
            length() > 0) {
          return;
        }
      }
    }
  }

  /**
   * Returns names without hyphens, unlike the digestAlgorithm values set in verifySigner ("sha256"
   * here, "sha-256" there). An unknown OID throws StoreException 220.
   */
  public static String digestNameForOid(String oid)
  {
    if (oid.equals("1.2.840.113549.2.5"))
    {
      return "md5";
    }
    else if (oid.equals("1.3.14.3.2.26") )
    {
      return "sha1";
    }
    else if (oid.equals("2.16.840.1.101.3.4.2.1"))
    {
      return "sha256";
    }
    else if (oid.equals("2.16.840.1.101.3.4.2.2"))
    {
      return "sha384";
    }
    else if (oid.equals("2.16.840.1.101.3.4.2.3"))
    {
      return "sha512";
    }
    else if (oid.equals("2.16.840.1.101.3.4.2.4"))
    {
      return "sha224";
    }
    else
    {
      throw new StoreException(220, "Unable to compute message digest.");
    }
  }

  private static byte[] computeDigest(byte[] bPayload, String oid) throws
      StoreException
  {
    try
    {
      // CryptoException is rewrapped as StoreException so callers can map it by code.
      return DigestHelper.compute(digestNameForOid(oid), bPayload);
    }
    catch (CryptoException ex)
    {
      throw new StoreException(ex);
    }
  }

  /// <summary>
  /// The method tries to detect whether the signature is Base64 encoded.
  /// </summary>
  ///
  /// <param name="val_SignBlob">the signature payload.</param>
  private static byte[] decodeSignatureBlob(byte[] val_SignBlob)
    throws StoreException
  {
    // Check the first few characters of the blob.
    int uiMaxIter = 5000;
    // At most the first 5000 bytes are inspected; a binary byte after that is not seen.
    if (val_SignBlob.length < uiMaxIter) {
      uiMaxIter = val_SignBlob.length;
    }
    for (int uiIdx = 0; uiIdx < uiMaxIter; uiIdx++) {
      // Any byte below '+' other than white space, or above 'z',
      // means the blob is not Base64 text.
      if ((val_SignBlob[uiIdx] < '+' &&
          val_SignBlob[uiIdx] != ' ' &&
          val_SignBlob[uiIdx] != '\r' &&
          val_SignBlob[uiIdx] != '\n' &&
          val_SignBlob[uiIdx] != '\t') ||
          val_SignBlob[uiIdx] > 'z') {
        // Binary input is returned as a copy, unchanged.
        return EncodingUtil.copy(val_SignBlob);
      }
    }
    // An empty blob skips the loop and goes straight to Base64 decoding.
    return CryptoUtil.decodeBase64(val_SignBlob);
  }

  private void updateDigests(byte[] bBuff)
  {
    updateDigestsRange(bBuff, 0, bBuff.length);
  }

  private void updateDigestsRange(byte[] bBuff, int iOffset,
      int iLen)
  {
    try {
      // Every created digest receives the same bytes. That keeps all six in step when micalg was
      // unknown.
      if (m_md5 != null) {
        m_md5.transformBlock(bBuff, iOffset, iLen, bBuff, 0);
      }
      if (m_sha1 != null) {
        m_sha1.transformBlock(bBuff, iOffset, iLen, bBuff, 0);
      }
      if (m_sha256 != null) {
        m_sha256.transformBlock(bBuff, iOffset, iLen, bBuff, 0);
      }
      if (m_sha384 != null) {
        m_sha384.transformBlock(bBuff, iOffset, iLen, bBuff, 0);
      }
      if (m_sha512 != null) {
        m_sha512.transformBlock(bBuff, iOffset, iLen, bBuff, 0);
      }
      if (m_sha224 != null) {
        m_sha224.transformBlock(bBuff, iOffset, iLen, bBuff, 0);
      }
    } catch (Exception ex) {
      // Any failure becomes StoreException 220 without the original cause.
      throw new StoreException(220, // 220: Unable to calculate message digest.
        "Unable to calculate message digest.");
    }
  }

  /// <summary>
  /// Completes the given digest and returns its value.
  /// </summary>
  ///
  /// <param name="val_Digest">the digest object, or null.</param>
  private byte[] finishDigest(DigestEngine val_Digest)
  {
    // A digest that was never created passes through as null, so verifySigner gets null for
    // algorithms not computed.
    if (val_Digest == null) {
      return null;
    }
    try {
      val_Digest.transformFinalBlock(new byte[0], 0, 0);
    } catch (Exception ex) {
      throw new StoreException(220, // 220: Unable to calculate message digest.
        "Unable to calculate message digest.");
    }
    // Now, get the digest;
    return CryptoFactory.getHash(val_Digest);
  }

  private static byte[] normalizeLineEndings(byte[] val_Orig)
  {
    // Null or empty input is returned as is.
    if (val_Orig == null || val_Orig.length <= 0) {
      return val_Orig;
    } else {
      ByteArrayBuilder so_Writer = new ByteArrayBuilder();
      so_Writer.append(val_Orig);
      so_Writer.replaceAll(KeyStoreBase.BARE_LINE_END,
          KeyStoreBase.LINE_END);
      // Runs after the BARE_LINE_END replacement and also maps the byte run 13, 13, 10 to
      // LINE_END.
      so_Writer.replaceAll(new byte[]{
          13,
          13,
          10}, KeyStoreBase.LINE_END);
      return so_Writer.toByteArray();
    }
  }
}
