/*
 * Loads certificates and keys from one input whose handling is chosen by the numeric type given to
 * load: PEM-armoured blocks, a bare Base64 certificate, an SSH2 public key, XML key values or a
 * PPK block. Certificates are appended to entries and the parsed key replaces keys. When a load
 * adds no certificate but yields a private key, a self-signed certificate is generated and
 * appended. The lookup methods search entries by issuer and serial, by subject name or by the full
 * encoded certificate. findCertificate stores its result's encoding in storeData, which
 * getX509Certificate reads, so load must come before lookups. Calls that would write keys or
 * passwords throw with code 702.
 */
package SymeVio;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * Entries accumulate across load calls because nothing here clears them, while keys, publicKeyData
 * and rawText are replaced by each load that sets them.
 */
public class PemCertificateStore extends KeyStoreBase implements CertStore
{
	/**
	 * Public/private keypair.
	 */
	protected KeyPairHolder keys = null;
	/**
	 * Password for keystore, private key, or keypair.
	 */
	protected String password = "";
	/**
	 * Passphrase to decrypt encrypted data.
	 */
	protected String passphrase = "";
	/**
	 * Certificate entries (CertEntry).
	 */
	protected Vector entries = new Vector();
	/**
	 * Subject name of the last certificate found.
	 */
	protected String alias = "";
	/**
	 * Store type code passed to load.
	 */
	protected int storeType = 0;
	/**
	 * Encoded data of the last certificate found.
	 */
	protected byte[] storeData = EMPTY_BYTES;
	protected byte[] emptyBytes = EMPTY_BYTES;
	/**
	 * Public key data.
	 */
	protected byte[] publicKeyData = EMPTY_BYTES;
	/**
	 * Raw text of the loaded data, kept for some store types.
	 */
	protected String rawText = null;

	/**
	 * Protected, so instances come from subclasses or from within the package; KeyStoreBase
	 * receives a new plain Object.
	 */
	protected PemCertificateStore()
	{
		super(new Object());
	}

	/**
	 * Load the PEM data.
	 */
	public void load(int type, byte[] data, String pass)
	{
		// Stored before parsing because parseStoreData reads the passphrase field, not a
		// parameter, both to decrypt keys and to decide whether an unlabelled PEM block is
		// private.
		passphrase = pass;
		storeType = type;
		// storeType is only recorded here; parsing branches on the type argument itself.
		parseStoreData(type, data);
	}

	/**
	 * Clear the stored raw text.
	 */
	public void reset()
	{
		// Entries, keys and publicKeyData stay in place, so a following load adds to the same
		// certificate list.
		rawText = null;
	}

	/**
	 * Parse certificates or keys from the loaded data.
	 */
	private void parseStoreData(int type, byte[] data)
	{
		String string = EncodingUtil.bytesToString(data);
		// For these store types the raw text is kept in rawText and the data is run through
		// readFile before matching, so the later branches and the PEM search work on the
		// contents of the file the text names.
		if (
			type == 6
			||
			type == 8
			||
			type == 13
			||
			type == 14
			||
			type == 16
		)
		{
			rawText = string;
			data = CryptoUtil.readFile(string);
			string = EncodingUtil.bytesToString(data);
		}
		// Empty input, or a named file that yields nothing, returns with no entries, no key and no
		// self-signed certificate.
		if (EncodingUtil.isNullOrEmpty(string)) return;
		// The count before this load lets the final check tell whether this load added a
		// certificate, even when earlier loads already filled entries.
		int add_entries_from = entries.size();
		// find locates the first armoured block and findNext each later one, so certificates and
		// keys may be mixed in one input; a later key block replaces the key from an earlier one.
		PemBlockReader pubs = CryptoUtil.PEM_PATTERN.match(string);
		if (pubs.find())
		{
			do
			{
				String block = pubs.group(0);
				String encoding = pubs.group(3);
				String alg = pubs.group(5);
				String attribute = pubs.group(7);
				String encryption = pubs.group(8);
				String value = pubs.group(9);
				// With no encoding group, types 6 to 9 reject the block, and types 10 and 13
				// prefix the attribute with SSH2: an attribute of PUBLIC gives alg "SSH2 PUBLIC",
				// which parsePemKey routes to its SSH2 public branch. The attribute is then
				// overwritten below.
				if (encoding == null || encoding.length() == 0)
				{
					switch (type)
					{
					case 6:
					case 7:
					case 8:
					case 9:
						throw new StoreException(271, "Cannot open certificate store: public key encoding method is unknown.");
					case 10:
					case 13:
						alg = "SSH2 "+attribute;
						break;
					default:
						break;
					}
					// The passphrase is the only signal here, so an unlabelled public block loaded
					// with a non-empty passphrase is treated as PRIVATE.
					if (passphrase != null && passphrase.length() > 0)
					{
						attribute = "PRIVATE";
					}
					else
					{
						attribute = "PUBLIC";
					}
				}
				// Certificate blocks are Base64-decoded to DER, wrapped and appended with their
				// subject DN as alias; any other encoding is treated as a key.
				if (encoding != null && encoding.equalsIgnoreCase("CERTIFICATE"))
				{
					CertEntry entry = new CertEntry();
					entry.certificate = wrapCertificate(CryptoUtil.decodeBase64(EncodingUtil.stringToBytes(value)));
					entry.alias = getSubjectName(entry.certificate);
					entries.add(entry);
				}
				else
				{
					// Only blocks whose attribute is PUBLIC keep their full armoured text in
					// publicKeyData, which findCertificate later fingerprints ahead of any
					// certificate.
					if (EncodingUtil.equalsIgnoreCase(attribute, "PUBLIC"))
						publicKeyData = EncodingUtil.stringToBytes(block);
					// The key holder receives the password field, which starts empty.
					keys = parsePemKeyString(value, passphrase, encryption, attribute, alg, password);
				}
			} while (pubs.findNext());
		}
		else
		{
			// With no PEM block found, the whole input is read by type. Types 6 and 7 and types 8
			// and 9 both decode the bytes as one Base64 DER certificate and differ only in the
			// exception they raise on failure.
			if (type == 7 || type == 6)
			{
				try
				{
					CertEntry entry = new CertEntry();
					entry.certificate = wrapCertificate(CryptoUtil.decodeBase64(data));
					entry.alias = getSubjectName(entry.certificate);
					entries.add(entry);
				}
				catch (StoreException e)
				{
					// The original exception is not chained here, whereas the branch for types 8
					// and 9 passes it on as the cause.
					throw new StoreException(271, "Cannot open certificate store: could not read store data.");
				}
			}
			else if (type == 8 || type == 9)
			{
				try
				{
					CertEntry entry = new CertEntry();
					entry.certificate = wrapCertificate(CryptoUtil.decodeBase64(data));
					entry.alias = getSubjectName(entry.certificate);
					entries.add(entry);
				}
				catch (StoreException e)
				{
					throw new StoreException(e, 271, "Invalid certificate.");
				}
			}
			else if (type == 13 || type == 10)
			{
				// When the SSH2 public pattern matches, only group 6 is kept as the Base64 key;
				// otherwise the whole input is decoded as the key.
				pubs = CryptoUtil.SSH2_PUBLIC_PATTERN.match(string);
				if (pubs.find())
				{
					data = EncodingUtil.stringToBytes(pubs.group(6));
				}
				// Stored without PEM armour, so findCertificate's fingerprinting takes the
				// decodeBase64 path rather than decodePem.
				publicKeyData = data;
				keys = parsePemKey(data, "", "", "PUBLIC", "SSH2 PUBLIC", password);
			}
			else if (type == 16 || type == 17)
			{
				// A substring check rejects text containing none of the three element names before
				// the XML parser runs.
				if (string.indexOf("DSAKeyValue") < 0 && string.indexOf("RSAKeyValue") < 0 && string.indexOf("X509Data") < 0)
					throw new StoreException(271, "Cannot open certificate store: XML encoding method is unknown.");
				XmlDocument xd = new XmlDocument(null, new Object());
				xd.setValidating(true);
				xd.parse(string);
				// This local list shadows the keys field. Only its first key is kept, through
				// this.keys, while certificates go straight into entries.
				Vector keys = new Vector();
				collectXmlKeys(xd.root, password, entries, keys);
				// Throws only when the document gave neither a certificate nor a key.
				if (entries.size() > 0 || keys.size() > 0)
				{
					if (keys.size() > 0)
						this.keys = (KeyPairHolder) keys.get(0);
				}
				else
					throw new StoreException(271, "Cannot open certificate store: XML encoding method is unknown.");
			}
			else if (type == 14 || type == 15)
			{
				// The PPK match is handed whole to parsePpkKey, which reads its groups.
				PemBlockReader p = CryptoUtil.PPK_PATTERN.match(string);
				if (p.find())
				{
					this.keys = parsePpkKey(p, passphrase, password);
				}
				else
					throw new StoreException(271, "Cannot open certificate store: PPK encoding method is unknown.");
			}
			else
				throw new StoreException(271, "Cannot open certificate store: could not read store data.");
		}

		// A load that yields only a public key adds nothing here, and neither does one that
		// already added at least one certificate.
		if (entries.size() == add_entries_from)
		{
			/**
			 * No certificates encoded in the key,
			 * so we must add a self-signed one.
			 */
			if (
				keys != null &&
				keys.getPrivateKey() != null
			)
			{
				CertEntry entry = new CertEntry();
				entry.certificate = parseSelfSignedCertificate(keys);
				// The encoding is produced and passed to checkBytes before the entry is appended,
				// so an exception from either leaves entries unchanged.
				byte[] cert = getEncodedCertificate(entry.certificate);
				EncodingUtil.checkBytes(cert);
				entry.alias = getSubjectName(entry.certificate);
				// The flag is copied into CertificateDetails by findCertificate.
				entry.selfSigned = true;
				entries.add(entry);
			}
		}
	}

	/**
	 * Casts the holder's keys by type (2 as DSA, 3 as EC, any other value as RSA) and asks
	 * CryptoUtil for a certificate signed with SHA1 whose subject is "CN=pem_key_" followed by a
	 * generated id.
	 */
	private static CertificateHolder parseSelfSignedCertificate(KeyPairHolder kp)
	{
		CertificateHolder certificate = new CertificateHolder();
		Object key = null;
		if (kp.getKeyType() == 2)
			key = CryptoUtil.keyPair((DSAPrivateKey)kp.getPrivateKey(), (DSAPublicKey)kp.getPublicKey());
		else if (kp.getKeyType() == 3)
			key = CryptoUtil.keyPair((ECPrivateKey)kp.getPrivateKey(), (ECPublicKey)kp.getPublicKey());
		else
			key = CryptoUtil.keyPair((RSAPrivateKey)kp.getPrivateKey(), (RSAPublicKey)kp.getPublicKey());
		try
		{
			certificate.x509 = CryptoUtil.createSelfSigned(key, "CN="+"pem_key_"+EncodingUtil.generateId(), 1, 0, 365, null, null, "SHA1");
		}
		catch (CryptoException e)
		{
			// Wrapped so callers of load see StoreException for this failure as well.
			throw new StoreException(e);
		}
		return certificate;
	}

	/**
	 * decode runs at once, so malformed DER throws here before any entry is created.
	 */
	private static CertificateHolder wrapCertificate(byte[] der)
	{
		CertificateHolder entry = new CertificateHolder();
		entry.decode(der);
		return entry;
	}

	/**
	 * Walks the XML tree depth first. X509Data, RSAKeyValue and DSAKeyValue nodes are consumed
	 * without visiting their children, and any other node has its children visited in order, so
	 * keys and certificates are collected in document order.
	 */
	private static void collectXmlKeys(XmlNode xn, String password, Vector cert_entries, Vector key_entries)
	{
		if (xn == null) return;

		if (xn.hasName("X509Data"))
		{
			// Only the first X509Certificate child is read; an X509Data without one adds nothing.
			XmlNode cert = xn.getChild("X509Certificate");
			if (cert != null)
			{
				CertEntry entry = new CertEntry();
				entry.certificate = wrapCertificate(EncodingUtil.fromBase64(cert.getText()));
				entry.alias = getSubjectName(entry.certificate);
				cert_entries.add(entry);
			}
		}
		else if (xn.hasName("RSAKeyValue"))
		{
			// Children are matched by element name and unknown names are ignored. A missing child
			// leaves its field unset, so a value with only Modulus and Exponent still reaches the
			// RsaKeyEntry constructor.
			RsaKeyParams key = new RsaKeyParams();
			for (int rsa=0;rsa<xn.getChildCount();rsa++)
			{
				XmlNode rsak = xn.getChildAt(rsa);
				if (rsak.hasName("Modulus"))
				{
					key.modulus =
						EncodingUtil.fromBase64(rsak.getText());
				}
				else if (rsak.hasName("Exponent"))
				{
					key.publicExponent =
						EncodingUtil.fromBase64(rsak.getText());
				}
				else if (rsak.hasName("D"))
				{
					key.privateExponent =
						EncodingUtil.fromBase64(rsak.getText());
				}
				else if (rsak.hasName("P"))
				{
					key.p =
						EncodingUtil.fromBase64(rsak.getText());
				}
				else if (rsak.hasName("Q"))
				{
					key.q =
						EncodingUtil.fromBase64(rsak.getText());
				}
				else if (rsak.hasName("InverseQ"))
				{
					key.inverseQ =
						EncodingUtil.fromBase64(rsak.getText());
				}
			}
			key_entries.add(
				new RsaKeyEntry(key, password));
		}
		else if (xn.hasName("DSAKeyValue"))
		{
			// Same scheme as the RSA case: P, Q, G and Y fill the public parts, X is the private
			// value, and other children are skipped.
			DsaKeyParams key = new DsaKeyParams();
			for (int dsa=0;dsa<xn.getChildCount();dsa++)
			{
				XmlNode dsak = xn.getChildAt(dsa);
				if (dsak.hasName("P"))
				{
					key.p =
						EncodingUtil.fromBase64(dsak.getText());
				}
				else if (dsak.hasName("Q"))
				{
					key.q =
						EncodingUtil.fromBase64(dsak.getText());
				}
				else if (dsak.hasName("G"))
				{
					key.g =
						EncodingUtil.fromBase64(dsak.getText());
				}
				else if (dsak.hasName("Y"))
				{
					key.y =
						EncodingUtil.fromBase64(dsak.getText());
				}
				else if (dsak.hasName("X"))
				{
					key.x =
						EncodingUtil.fromBase64(dsak.getText());
				}
			}
			key_entries.add(
				new DsaKeyEntry(key, password));
		}
		else
		{
			for (int a=0;a<xn.getChildCount();a++)
				collectXmlKeys(xn.getChildAt(a), password, cert_entries, key_entries);
		}
	}

	/**
	 * The private blob (group 8) is decrypted with the passphrase, using group 3 as the encryption
	 * name, before the algorithm is known. The public blob (group 6) is then read; its first SSH
	 * string names the algorithm, and only ssh-rsa and ssh-dss are accepted.
	 */
	private static KeyPairHolder parsePpkKey(PemBlockReader p, String password, String key_password)
	{
		String encryption = p.group(3);
		String public_blob = p.group(6);
		String private_blob = p.group(8);
		SshDataReader data = new SshDataReader(
			CryptoUtil.decryptPpk(
				CryptoUtil.decodeBase64(EncodingUtil.stringToBytes(private_blob)),
				password,
				encryption));
		SshDataReader public_key = 
			new SshDataReader(
				CryptoUtil.decodeBase64(
					EncodingUtil.stringToBytes(public_blob)));
		String algorithm = "";
		try
		{
			algorithm = public_key.readString();
		}
		catch (StoreException e)
		{
			throw new StoreException(e, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
		}
		if (algorithm.equalsIgnoreCase("ssh-rsa"))
		{
			// The public reader is passed on positioned just after the algorithm string, together
			// with the decrypted private data.
			return new SshRsaPrivateKey(public_key, data, key_password);
		}
		else if (algorithm.equalsIgnoreCase("ssh-dss"))
		{
			return new SshDssPrivateKey(public_key, data, key_password);
		}
		else
			throw new StoreException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
	}

	/**
	 * Converts the PEM body text to bytes so that parsePemKey handles both the PEM path and the
	 * raw SSH2 path.
	 */
	private static KeyPairHolder parsePemKeyString(
		String pem_data,
		String passphrase,
		String encryption_schema,
		String type,
		String alg,
		String password)
	{
		return parsePemKey(
			EncodingUtil.stringToBytes(pem_data),
			passphrase,
			encryption_schema,
			type,
			alg,
			password);
	}

	/**
	 * Parse the key from the provided data bytes.
	 */
	private static KeyPairHolder parsePemKey(
		byte[] data,
		String passphrase,
		String encryption_schema,
		String type,
		String alg,
		String password)
	{
		// Only a DEK-Info header line fills these; both stay null when a block has no encryption
		// header.
		byte[] encryption_iv = null;
		String encryption_algorithm = null;
		//
		// Is the key a private key?
		//
		boolean is_private =
			(type != null && type.equalsIgnoreCase("PRIVATE"));
		//
		// Construct a key instance according to the algorithm.
		//
		KeyPairHolder key = null;
		if (
			encryption_schema != null
			&&
			encryption_schema.length() > 0
		)
		{
			//
			// Read needed encryption parameter fields
			// out of the header field.
			//
			PemBlockReader reader =
				CryptoUtil.HEADER_PATTERN.match(
					encryption_schema);
			if (reader.find())
			{
				do
				{
					String field = reader.group(1);
					String value = reader.group(2);
					if (value != null && value.length() > 0)
					{
						String v = value.trim();
						if (field.equalsIgnoreCase("DEK-Info"))
						{
							// The value is split at the comma into cipher name and IV text, and
							// the IV text is hex-decoded through decodeHex. Fields other than
							// DEK-Info are ignored.
							String[] parts = EncodingUtil.split(v, ",", true);
							encryption_algorithm = parts[0];
							encryption_iv = EncodingUtil.decodeHex(8, EncodingUtil.stringToBytes(parts[1]));
						}
					}
				} while (reader.findNext());
			}
		}
		// The body is Base64-decoded once here, and every branch below starts from these bytes.
		byte[] bytes = CryptoUtil.decodeBase64(data);
		if (alg.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
		{
			SshDataReader r = new SshDataReader(bytes);
			// The first int must equal a fixed magic value. The second is read and discarded, then
			// the algorithm name, cipher name and encrypted key bytes follow in that order.
			if (r.readInt() != 1064303083)
				throw new StoreException(271, "Cannot open certificate store: invalid header in \""+
					alg+
					"\" data.");
			r.readInt();
			alg = r.readString();
			String cipher = r.readString();
			data = r.readBytes();
			// No IV is passed, and the cipher name comes from the blob itself, not from any PEM
			// header.
			data = CryptoUtil.decryptKey(data, passphrase, cipher, null, true);
			// Lowercased so the prefix tests ignore case; a name matching none of the prefixes
			// leaves key null and the final check throws.
			alg = alg.toLowerCase();
			if (alg.startsWith("if-modn{sign{rsa"))
				key = new SshEncryptedRsaKey(data, password);
			else if (alg.startsWith("dl-modp{sign{dsa"))
				key = new SshEncryptedDsaKey(data, password);
			else if (alg.startsWith("ec-modp"))
				key = new SshEncryptedEcKey(data, password);
		}
		else if (alg.equalsIgnoreCase("SSH2 PUBLIC"))
		{
			// The algorithm string is read first, and the reader, positioned after it, is handed
			// to the key constructor to read the rest.
			SshDataReader r =
				new SshDataReader(bytes);
			String algorithm = "";
			try
			{
				algorithm = r.readString();
			}
			catch (StoreException e)
			{
				throw new StoreException(e, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
			}
			if (algorithm.equalsIgnoreCase("ssh-rsa"))
			{
				key = new SshRsaPublicKey(r, password);
			}
			else if (algorithm.equalsIgnoreCase("ssh-dss"))
			{
				key = new SshDssPublicKey(r, password);
			}
			else if (algorithm.startsWith("ecdsa-sha2-"))
			{
				key = new SshEcdsaPublicKey(r, password);
			}
			else
				throw new StoreException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
		}
		else
		{
			// The algorithm-specific decryptKey path is taken when a DEK-Info header was present
			// or the label is anything other than bare PRIVATE or ENCRYPTED PRIVATE. Those two
			// labels without DEK-Info go to PKCS#8. For example, "RSA PRIVATE" with no header
			// calls decryptKey with a null cipher and IV.
			if (is_private)
			{
				//
				// Unencrypted plain private keys turn up
				// with a different header and
				// should be decoded differently.
				//
				if (encryption_algorithm != null || encryption_iv != null ||
					!(
						alg.equalsIgnoreCase("ENCRYPTED PRIVATE") ||
						alg.equalsIgnoreCase("PRIVATE")
					)
				)
				{
					// Any label other than RSA, DSA or EC PRIVATE that reaches here leaves key
					// null, so the final check throws.
					data = CryptoUtil.decryptKey(bytes, passphrase, encryption_algorithm, encryption_iv, false);
					//
					// Create private key structure according to the algorithm.
					//
					if (alg.equalsIgnoreCase("RSA PRIVATE"))
					{
						key = new RsaPrivateKeyHolder(data, password);
					}
					else if (alg.equalsIgnoreCase("DSA PRIVATE"))
					{
						key = new DsaPrivateKeyHolder(data, password);
					}
					else if (alg.equalsIgnoreCase("EC PRIVATE"))
					{
						key = new EcPrivateKeyHolder(data, password);
					}
				}
				else
					key = parsePkcs8Key(bytes,
						false,
						alg.equalsIgnoreCase("ENCRYPTED PRIVATE"),
						passphrase, password);
			}
			else
			{
				//
				// Create public key structure according to the algorithm.
				//
				if (alg.equalsIgnoreCase("RSA PUBLIC"))
				{
					key = new RsaPublicKeyHolder(bytes, password);
				}
				else if (alg.equalsIgnoreCase("DSA PUBLIC"))
				{
					key = new DsaPublicKeyHolder(bytes, password);
				}
				else if (alg.equalsIgnoreCase("EC PUBLIC"))
				{
					key = new EcPublicKeyHolder(bytes, password);
				}
				else if (alg.equalsIgnoreCase("PUBLIC"))
				{
					key = parsePublicKeyDer(bytes, password);
				}
			}
		}
		// Reached when no label or algorithm branch matched. The message names a private key even
		// when the input was public.
		if (key == null)
			throw new StoreException(271, "Cannot open certificate store: the private key format is unknown.");
		return key;
	}

	private static KeyPairHolder parsePkcs8Key(
		byte[] bytes,
		boolean is_base64,
		boolean encrypted,
		String passphrase,
		String password)
	{
		//
		// These are derived values from
		// whichever code path we take to
		// get here.
		//
		byte[] key_bytes = null;
		String algorithm_oid = null;
		//
		// Yes, this is PKCS8 format. 
		//
		try
		{
			// When is_base64 is true the input is still Base64. Callers here always pass
			// false, because the bytes are already decoded.
			if (is_base64)
				bytes = CryptoUtil.decodeBase64(bytes);
			// Reads fixed paths in the EncryptedPrivateKeyInfo: the encrypted bytes and the scheme
			// OID, then inside the scheme's parameters the KDF OID with its salt and iteration
			// count, and the cipher OID with its IV. A structure of another shape throws from
			// these accessors and is reported by the generic catch.
			if (encrypted)
			{
				//
				// Processing an encrypted PKCS8 key.
				//
				Asn1Sequence encryptedPrivateKeyInfo = new Asn1Sequence(bytes);
				byte[] encryptedData =
					encryptedPrivateKeyInfo.get(0).getBytes(1);
				String encryptionAlgOid =
					encryptedPrivateKeyInfo.get(0).get(0).getOid();
				String kdfAlgOid =
					encryptedPrivateKeyInfo.get(0).get(0).get(1).get(0).getOid();
				Asn1Sequence kdfParams =
					encryptedPrivateKeyInfo.get(0).get(0).get(1).get(0).get(1);
				byte[] kdfSalt = kdfParams.getOctetString();
				int iterationCount = kdfParams.getInteger();
				Asn1Sequence algorithm =
					encryptedPrivateKeyInfo.get(0).get(0).get(1).get(1);
				String algid = algorithm.getOid();
				byte[] iv = algorithm.getOctetString();
				// Checked only after every field has been read. Any scheme other than PBKDF2 with
				// PBES2 and a DES-EDE3-CBC cipher throws before decryption.
				if (!kdfAlgOid.equals("1.2.840.113549.1.5.12") || !encryptionAlgOid.equals("1.2.840.113549.1.5.13"))
				{
					throw new StoreException(271, "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
				}
				else if (!algid.equals("1.2.840.113549.3.7"))
				{
					throw new StoreException(271, "Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");
				}
				// The key is derived by PBKDF2 with HMAC-SHA1 from the passphrase, the file's salt
				// and the file's iteration count, and the data is decrypted with the file's IV.
				key_bytes = CryptoUtil.decryptPbes2(
					encryptedData,
					passphrase, "DES-EDE3-CBC", kdfSalt, false, "hmacsha1", iterationCount, iv);
			}
			else
			{
				//
				// Processing an unencrypted PKCS8 key.
				//
				key_bytes = bytes;
			}
			// The decrypted or plain PrivateKeyInfo supplies the algorithm OID at element 1, and
			// each holder receives the whole PrivateKeyInfo bytes rather than the inner key alone.
			Asn1Sequence privateKeyInfo =
				new Asn1Sequence(key_bytes);
			privateKeyInfo.parse();
			algorithm_oid = 
				privateKeyInfo.get(1).getOid();
			//
			// We use the algorithm ID to determine
			// what type of key is encoded.
			//
			KeyPairHolder key = null;
			// The RSA, DSA and EC OIDs select the matching holder; any other OID throws with the
			// OID in the message.
			if (algorithm_oid.equals("1.2.840.113549.1.1.1"))
			{
				key = new RsaPrivateKeyHolder(key_bytes, password);
			}
			else if (algorithm_oid.equals("1.2.840.10040.4.1"))
			{
				key = new DsaPrivateKeyHolder(key_bytes, password);
			}
			else if (algorithm_oid.equals("1.2.840.10045.2.1"))
			{
				key = new EcPkcs8PrivateKeyHolder(key_bytes, password);
			}
			else throw new StoreException(271, "Cannot open certificate store: unknown algorithm OID: "+algorithm_oid);
			return key;
		}
		catch (StoreException e)
		{
			// StoreExceptions pass through unchanged, so their specific messages survive; any
			// other exception, such as an index or parse failure, is rewrapped with code 271.
			throw e;
		}
		catch (Exception e)
		{
			throw new StoreException(271, "Failed to decode PKCS8 private key: "+StoreException.messageOf(e));
		}
	}

	/**
	 * Decode a DER-encoded public key.
	 */
	private static KeyPairHolder parsePublicKeyDer(byte[] bytes, String password)
	{
		//
		// These are derived values from
		// whichever code path we take to
		// get here.
		//
		byte[] key_bytes = null;
		// The OID is read from element 0 of the parsed structure, and each holder receives the
		// full input bytes.
		String algorithm_oid = null;
		try
		{
			Asn1Sequence publicKeyInfo =
				new Asn1Sequence(bytes);
			publicKeyInfo.parse();
			algorithm_oid = 
				publicKeyInfo.get(0).getOid();
			//
			// We use the algorithm ID to determine
			// what type of key is encoded.
			//
			KeyPairHolder key = null;
			if (algorithm_oid.equals("1.2.840.113549.1.1.1"))
			{
				key = new RsaPublicKeyHolder(bytes, password);
			}
			else if (algorithm_oid.equals("1.2.840.10040.4.1"))
			{
				key = new DsaPublicKeyHolder(bytes, password);
			}
			else if (algorithm_oid.equals("1.2.840.10045.2.1"))
			{
				key = new EcPublicKeyHolder(bytes, password);
			}
			else throw new StoreException(271, "Cannot open certificate store: unknown algorithm OID: "+algorithm_oid);
			return key;
		}
		catch (StoreException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new StoreException(271, "Failed to decode public key: "+StoreException.messageOf(e));
		}
	}

	/**
	 * Retrieve the certificate with the specified issuer and serial number.
	 */
	public CertificateDetails getCertificate(String issuer_dn, String serial_number)
	{
		// When either argument is empty, findCertificate falls through to the name search with an
		// empty name, which every subject contains, so the first entry is returned.
		return findCertificate(issuer_dn, serial_number, "", null);
	}

	/**
	 * Retrieve the certificate with the specified subject name
	 * or encoded certificate data.
	 */
	public CertificateDetails getCertificateByKeyHash(String name, byte[] key_hash)
	{
		// Issuer and serial are empty, so only the name and encoding tests apply. key_hash is
		// compared with each certificate's full encoding, not with a hash.
		return findCertificate("", "", name, key_hash);
	}

	/**
	 * Search the certificate store for the indicated certificate,
	 * or describe the loaded public key.
	 */
	protected CertificateDetails findCertificate(
		String issuer_dn,
		String serial_number,
		String cn,
		byte[] key_hash)
	{
		// With issuer and serial both given, the last entry whose issuer matches exactly and whose
		// serial matches case-insensitively wins. Otherwise "*" or an exact case-insensitive
		// subject match stops the loop, a substring match counts only while nothing is chosen, and
		// an encoding equal to key_hash overrides. Example: for "CN=Test", subjects "CN=Test Root"
		// then "CN=Test" give a partial match, then an exact one that stops the loop.
		CertEntry entry = null;
		for (int a=0;a<entries.size();a++)
		{
			CertEntry thisEntry = (CertEntry)entries.get(a);
			if (
				issuer_dn.length() > 0
				&&
				serial_number.length() > 0
			)
			{
				String r_issuer_dn = getIssuerName(thisEntry.certificate);
				String r_serial_number = getSerialNumber(thisEntry.certificate);
				if (
					r_issuer_dn.equals(issuer_dn)
					&&
					r_serial_number.toUpperCase().equals(serial_number.toUpperCase())
				)
				{
					entry = thisEntry;
				}
			}
			else
			{
				String thisAlias = getSubjectName(thisEntry.certificate);
				if (cn.equals("*"))
				{
					entry = thisEntry;
					break;
				}
				else if (EncodingUtil.equalsIgnoreCase(thisAlias, cn))
				{
					entry = thisEntry;
					break;
				}
				else if (entry == null && thisAlias.toLowerCase().indexOf(cn.toLowerCase()) > -1)
				{
					entry = thisEntry;
				}
				byte[] this_key_hash =
					getEncodedCertificate(thisEntry.certificate);
				if (EncodingUtil.bytesEqual(key_hash, this_key_hash))
				{
					entry = thisEntry;
				}
			}
		}
		CertificateDetails details = new CertificateDetails();
		// Loaded public key data takes precedence. When present, details describe that key and any
		// certificate matched above is ignored; type 1 is named RSA and type 2 DSA, and other
		// types get no algorithm name.
		if (publicKeyData != null && publicKeyData.length > 0)
		{
			details.setEncoded(publicKeyData);
			if (keys.getKeyType() == 1)
			{
				details.setKeyAlgorithm("RSA");
			}
			else if (keys.getKeyType() == 2)
			{
				details.setKeyAlgorithm("DSA");
			}
			byte[] key_bytes;
			// publicKeyData holds either a full armoured block or bare Base64 from the SSH2 path,
			// so a PEM match decides how to reach the key bytes that are fingerprinted.
			if (!CryptoUtil.PEM_PATTERN.match(EncodingUtil.bytesToString(publicKeyData)).find())
			{
				key_bytes = CryptoUtil.decodeBase64(publicKeyData);
			}
			else
			{
				key_bytes = CryptoUtil.decodePem(publicKeyData);
			}
			details.setMd5Fingerprint(CryptoUtil.fingerprint("MD5", key_bytes));
			details.setSha1Fingerprint(CryptoUtil.fingerprint("SHA1", key_bytes));
			details.setSha256Fingerprint(CryptoUtil.fingerprint("SHA256", key_bytes));
			if (keys != null)
				details.setKeyBits(keys.getKeyBits());
		}
		else if (entry != null)
		{
			// alias records the matched subject for later reads, and the fingerprints here cover
			// the whole encoded certificate, not the key alone.
			alias = getSubjectName(entry.certificate);
			byte[] bytes = getEncodedCertificate(entry.certificate);
			details.setEncoded(bytes);
			details.setEffectiveDate(getNotBeforeDate(entry.certificate));
			details.setExpirationDate(getNotAfterDate(entry.certificate));
			details.setKeyUsages(getKeyUsages(entry.certificate));
			details.setIssuer(getIssuerName(entry.certificate));
			details.setSubject(entry.alias);
			details.setKeyAlgorithm(getKeyAlgorithm(entry.certificate));
			details.setKeyBits(getKeyBits(entry.certificate));
			details.setSerialNumber(getSerialNumber(entry.certificate));
			details.setSignatureAlgorithm(getSignatureAlgorithm(entry.certificate));
			details.setAlias(alias);
			details.setMd5Fingerprint(CryptoUtil.fingerprint("MD5", bytes));
			details.setSha1Fingerprint(CryptoUtil.fingerprint("SHA1", bytes));
			details.setSha256Fingerprint(CryptoUtil.fingerprint("SHA256", bytes));
			details.setVersion(getVersionName(entry.certificate));
			details.setLabel(entry.label);
			details.setSelfSigned(entry.selfSigned);
		}
		else if (keys == null)
		{
			throw new StoreException(272, "Cannot find specified certificate.");
		}
		// storeData always follows the latest lookup, so getX509Certificate reflects the most
		// recent call.
		storeData = details.getEncoded();
		return details;
	}

	/**
	 * Not implemented for this store.
	 */
	public void setStorePassword(String password)
	{
		// The password is never stored; every call throws with code 702.
		throw new StoreException(702, "Not implemented.");
	}

	/**
	 * Get the binary DER-encoded certificate.
	 */
	protected byte[] getEncodedCertificate(CertificateHolder certificate)
	{
		return EncodingUtil.copy(certificate.getEncoded());
	}

	/**
	 * Get start date of the cert validity period.
	 * Format is "dd-MMM-yyyy HH:mm:ss".
	 */
	protected String getNotBeforeDate(CertificateHolder bc)
	{
		// toDate receives the time's stored format alongside its value, and the result is rendered
		// with the pattern shown above.
		return
			DateFormatter.format(
				CryptoUtil.toDate(
					bc.x509.tbsCertificate.validity.notBefore.format,
					bc.x509.tbsCertificate.validity.notBefore.value
				),
				"dd-MMM-yyyy HH:mm:ss"
			);
	}

	/**
	 * Get end date of the cert validity period.
	 * Format is "dd-MMM-yyyy HH:mm:ss".
	 */
	protected String getNotAfterDate(CertificateHolder bc)
	{
		return
			DateFormatter.format(
				CryptoUtil.toDate(
					bc.x509.tbsCertificate.validity.notAfter.format,
					bc.x509.tbsCertificate.validity.notAfter.value
				),
				"dd-MMM-yyyy HH:mm:ss"
			);
	}

	protected Vector getKeyUsages(CertificateHolder bc)
	{
		// Returns an empty vector rather than null when the certificate has no key usage
		// extension.
		if (bc.x509.tbsCertificate.keyUsage.present)
		{
			KeyUsageSet usageSet = new KeyUsageSet();
			usageSet.parse(bc.x509.tbsCertificate.keyUsage.bits);
			return CryptoUtil.keyUsageNames(usageSet);
		}
		else
			return new Vector();
	}

	/**
	 * Get the issuer DN.
	 */
	protected String getIssuerName(CertificateHolder bc)
	{
		return CryptoUtil.nameToString(bc.x509.tbsCertificate.issuer.rdns);
	}

	/**
	 * Get the public key algorithm description.
	 */
	protected static String getPublicKeyAlgorithm(CertificateHolder bc)
	{
		return CryptoUtil.keyAlgorithmDescription(bc.x509.tbsCertificate.subjectPublicKeyInfo);
	}

	/**
	 * Get the public key algorithm name.
	 */
	protected String getKeyAlgorithm(CertificateHolder bc)
	{
		return CryptoUtil.keyAlgorithmName(bc.x509.tbsCertificate.subjectPublicKeyInfo);
	}

	/**
	 * Get the number of effective bits in the key.
	 */
	protected int getKeyBits(CertificateHolder bc)
	{
		return CryptoUtil.keyBits(bc.x509.tbsCertificate.subjectPublicKeyInfo);
	}

	/**
	 * Get the certificate serial number.
	 */
	protected String getSerialNumber(CertificateHolder bc)
	{
		// BigInteger with signum 1 reads the bytes as unsigned, and toString(16) drops leading
		// zeros, so the loop left-pads with "0" to two hex digits per byte. Example: bytes 00 0A
		// give "A", which is padded to "000A".
		byte[] serialNumberBytes = bc.x509.tbsCertificate.serialNumber.contents;
		String serial_number_text = new BigInteger(1, serialNumberBytes).toString(16).toUpperCase();
		for (int a=serial_number_text.length();a<serialNumberBytes.length*2;a++)
			serial_number_text = "0"+serial_number_text;
		return serial_number_text;
	}

	/**
	 * Get the signature algorithm description.
	 */
	protected String getSignatureAlgorithm(CertificateHolder bc)
	{
		return CryptoUtil.signatureAlgorithmName(bc.x509.signatureAlgorithm.algorithm.id);
	}

	/**
	 * Get the subject DN.
	 */
	protected static String getSubjectName(CertificateHolder bc)
	{
		return CryptoUtil.nameToString(bc.x509.tbsCertificate.subject.rdns);
	}

	/**
	 * Get the X.509 version name for the certificate.
	 */
	protected String getVersionName(CertificateHolder bc)
	{
		// Stored version numbers 0, 1 and 2 map to V1, V2 and V3; any other value gives an empty
		// string.
		switch (((CertVersion)bc.x509.tbsCertificate.version.value).number)
		{
		case 0:
			return "V1";
		case 1:
			return "V2";
		case 2:
			return "V3";
		}
		return "";
	}

	/**
	 * Get the loaded private key, if any.
	 */
	public PrivateKey getPrivateKey(String alias, String password)
	{
		// alias and password are not used; the single loaded key is returned, or null.
		if (keys != null)
			return keys.getPrivateKey();
		return null;
	}

	/**
	 * Get the loaded public key, or the public key of the
	 * certificate matching the name or encoded certificate data.
	 */
	public PublicKey getPublicKey(String alias, byte[] public_key_hash)
	{
		// A loaded key wins over any certificate. Otherwise "*" keeps choosing, so the last entry
		// wins; an exact, case-sensitive subject match replaces the choice; a substring match
		// counts only while nothing is chosen; and an equal encoding overrides. Unlike
		// findCertificate, the loop never breaks.
		if (keys != null)
			return keys.getPublicKey();
		CertEntry entry = null;
		for (int a=0;a<entries.size();a++)
		{
			CertEntry thisEntry = (CertEntry)entries.get(a);
			if (alias.equals("*"))
			{
				entry = thisEntry;
			}
			else if (getSubjectName(thisEntry.certificate).equals(alias))
			{
				entry = thisEntry;
			}
			else if (entry == null && getSubjectName(thisEntry.certificate).indexOf(alias) > -1)
			{
				entry = thisEntry;
			}
			byte[] this_key_hash =
				getEncodedCertificate(thisEntry.certificate);
			if (EncodingUtil.bytesEqual(public_key_hash, this_key_hash))
			{
				entry = thisEntry;
			}
		}
		if (entry == null)
			return null;
		return getPublicKeyOf(entry.certificate);
	}

	/**
	 * Get the public key of the indicated certificate.
	 */
	protected PublicKey getPublicKeyOf(CertificateHolder certificate)
	{
		// Returns null rather than throwing when an entry has no certificate.
		if (certificate == null) return null;
		return CryptoUtil.toPublicKey(certificate.x509.tbsCertificate.subjectPublicKeyInfo);
	}

	/**
	 * Get the PEM-encoded public key of the certificate matching
	 * the name or encoded certificate data, or else of the loaded key.
	 */
	public String getPublicKeyPem(String alias, byte[] public_key_hash)
	{
		// Searches certificates first, the reverse of getPublicKey, which prefers the loaded key;
		// the matching rules are the same as there.
		CertEntry entry = null;
		for (int a=0;a<entries.size();a++)
		{
			CertEntry thisEntry = (CertEntry)entries.get(a);
			if (alias.equals("*"))
			{
				entry = thisEntry;
			}
			else if (getSubjectName(thisEntry.certificate).equals(alias))
			{
				entry = thisEntry;
			}
			else if (entry == null && getSubjectName(thisEntry.certificate).indexOf(alias) > -1)
			{
				entry = thisEntry;
			}
			byte[] this_key_hash =
				getEncodedCertificate(thisEntry.certificate);
			if (EncodingUtil.bytesEqual(public_key_hash, this_key_hash))
			{
				entry = thisEntry;
			}
		}
		byte[] encoded = EMPTY_BYTES;
		PublicKey key = null;
		String algorithm = "";
		if (entry != null && entry.certificate != null)
		{
			key = getPublicKeyOf(entry.certificate);
			algorithm = getKeyAlgorithm(entry.certificate);
		}
		else if (keys != null)
		{
			key = keys.getPublicKey();
			// Key types 1, 2 and 3 map to RSA, DSA and ECC; any other type leaves the algorithm
			// empty.
			if (keys.getKeyType() == 1)
				algorithm = "RSA";
			else if (keys.getKeyType() == 2)
				algorithm = "DSA";
			else if (keys.getKeyType() == 3)
				algorithm = "ECC";
		}
		if (key != null)
		{
			encoded = key.getEncoded();
		}
		// The DER bytes are a SubjectPublicKeyInfo. An unrecognised algorithm leaves them without
		// PEM armour.
		if (algorithm.equals("RSA"))
			encoded = EncodingUtil.toPem(encoded, "PUBLIC KEY");
		else if (algorithm.equals("DSA"))
			encoded = EncodingUtil.toPem(encoded, "PUBLIC KEY");
		else if (algorithm.equals("ECC"))
			encoded = EncodingUtil.toPem(encoded, "PUBLIC KEY");
		return EncodingUtil.bytesToString(encoded);
	}

	/**
	 * Get the loaded private key in PEM form, or null.
	 */
	public String getPrivateKeyPem(String alias, String alt_password)
	{
		try
		{
			if (keys == null)
				return null;
			// alias and alt_password are not used, since only one key is ever held.
			PrivateKey key = keys.getPrivateKey();
			byte[] encoded = EMPTY_BYTES;
			if (key != null)
			{
				encoded = key.getEncoded();
			}
			// Any failure, or a missing key, yields null rather than an exception. The bytes are a
			// PKCS#8 PrivateKeyInfo; an unknown key type returns them without armour.
			switch (getKeyType())
			{
			case 1:
				encoded = EncodingUtil.toPem(encoded, "PRIVATE KEY");
				break;
			case 2:
				encoded = EncodingUtil.toPem(encoded, "PRIVATE KEY");
				break;
			case 3:
				encoded = EncodingUtil.toPem(encoded, "PRIVATE KEY");
				break;
			}
			return EncodingUtil.bytesToString(encoded);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Get whether a private key is loaded.
	 */
	public boolean hasPrivateKey(String alias)
	{
		// An exception from getPrivateKey counts as no private key.
		try
		{
			if (keys == null)
				return false;
			return keys.getPrivateKey() != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Always empty for this store.
	 */
	public String getKeyPassword(String key_name)
	{
		return "";
	}

	/**
	 * Get the key type; -1 if only certificates are loaded,
	 * 0 if nothing is loaded.
	 */
	public int getKeyType()
	{
		if (keys == null)
		{
			if (entries.size() > 0)
			{
				return -1;
			}
			return 0;
		}
		return keys.getKeyType();
	}

	/**
	 * Get a replica of the certificate chain associated
	 * with the named certificate.
	 */
	public X509CertWrapper[] getCertificateChain(String alias)
	{
		// The last entry whose alias equals the name exactly is taken. With no match the first
		// entry is used, so any name yields a chain whenever certificates exist; the result lists
		// the named certificate first, then its issuers in order.
		Vector v = new Vector();
		CertificateHolder named_certificate = null;
		for (int a=0;a<entries.size();a++)
		{
			CertEntry entry = (CertEntry)entries.get(a);
			if (entry.alias.equals(alias))
			{
				named_certificate = entry.certificate;
			}
		}
		if (named_certificate == null && entries.size() > 0)
			named_certificate =
				((CertEntry)entries.get(0)).certificate;
		if (named_certificate != null)
		{
			X509CertWrapper xc = new X509CertWrapper(
				EncodingUtil.toPem(
					getEncodedCertificate(named_certificate),
					"CERTIFICATE"));
			v.add(xc);
			addIssuerChain(named_certificate, v);
		}
		return (X509CertWrapper[])v.toArray(new X509CertWrapper[0]);
	}

	/**
	 * Recursively search for all issuing certificates in the keystore.
	 */
	private void addIssuerChain(CertificateHolder certificate, Vector certs)
	{
		// Stops at a self-issued certificate. Each entry whose subject equals the issuer is
		// checked; the first one that verifies is appended and the search continues from it, and a
		// CryptoException during the check skips that candidate. Example: leaf, intermediate and
		// root give leaf, intermediate, root.
		String subject_dn = getSubjectName(certificate);
		String issuer_dn = getIssuerName(certificate);
		if (subject_dn.equals(issuer_dn))
			return;
		for (int a=0;a<entries.size();a++)
		{
			CertEntry entry = (CertEntry)entries.get(a);
			String entry_dn = getSubjectName(entry.certificate);
			if (issuer_dn.equals(entry_dn))
			{
				X509CertWrapper issuer = new X509CertWrapper(
					EncodingUtil.toPem(
						getEncodedCertificate(entry.certificate),
						"CERTIFICATE")
					);
				try
				{
					if (CryptoUtil.isSignedBy(certificate.x509, issuer))
					{
						certs.add(issuer);
						addIssuerChain(entry.certificate, certs);
						break;
					}
				}
				catch (CryptoException e)
				{
				}
			}
		}
	}

	/**
	 * Visits each entry in load order, passing its PEM text, subject, issuer, serial and false. An
	 * exception from the visitor propagates and ends the enumeration.
	 */
	public void enumerateCertificates(CertificateVisitor cv) throws Exception
	{
		for (int a=0;a<entries.size();a++)
		{
			CertEntry entry = (CertEntry)entries.get(a);
			CertificateHolder bc = entry.certificate;
			cv.visit(
				EncodingUtil.toPem(
					getEncodedCertificate(bc),
					"CERTIFICATE"),
				getSubjectName(bc),
				getIssuerName(bc),
				getSerialNumber(bc),
				false);
		}
	}

	/**
	 * Get a replica of the certificate chain associated
	 * with the named certificate in X509Certificate format.
	 */
	public Certificate[] getCertificates(String alias)
	{
		// Same order and chain as getCertificateChain, with each PEM wrapper converted to a
		// platform X509Certificate.
		X509CertWrapper[] xc = getCertificateChain(alias);
		Certificate[] results = new Certificate[xc.length];
		for (int x=0;x<xc.length;x++)
		{
			results[x] = CryptoUtil.toX509Certificate(xc[x].getEncoded());
		}
		return results;
	}

	/**
	 * Both entry-writing methods throw with code 702 whatever their arguments.
	 */
	public void setKeyEntry(
		String key_alias,
		Certificate cert,
		PrivateKey key,
		String key_password,
		Certificate[] chain)
	{
		throw new StoreException(702, "Functionality not available");
	}

	public void addKeyEntry(
		String key_alias,
		int cert_index,
		int key_algorithm,
		int cert_algorithm,
		X509CertWrapper certificate,
		CertificateDetails cert_prov,
		Vector keychain_certs,
		String key_password,
		int cert_type,
		String cert_password)
	{
		throw new StoreException(702, "Functionality not available");
	}

	/**
	 * Get the X.509 certificate instance for the last certificate found.
	 */
	public X509Certificate getX509Certificate()
	{
		// storeData is empty until findCertificate runs, so this returns null before any lookup
		// and afterwards converts whatever encoding the last lookup stored.
		if (storeData != null && storeData.length > 0)
		{
			return CryptoUtil.toX509Certificate(storeData);
		}
		else
			return null;
	}

}
