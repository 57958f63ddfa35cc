/*
 * Loads a PKCS#12 store from bytes or from a named file, turning PEM or Base64 text into binary
 * first. It walks the authenticated safe, decrypting password-protected safe contents, and
 * collects certificate bags into the inherited entries list and shrouded key bags into keyBags.
 * Later lookups select certificates by subject substring, "*" or SHA-1 thumbprint, and keys by
 * local key id. Keys are decrypted on demand into PKCS#8 PEM or JCA PrivateKey objects.
 * keyAlgorithm is shared state overwritten by each key decryption, and load must run before any
 * lookup finds anything.
 */
package SymeVio;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

public class Pkcs12CertificateStore extends PemCertificateStore
{
// Declarations
	private String keyAlgorithm = "";
	/**
	 * Shrouded key entries in parse order; findKeyBag searches them linearly by localKeyId, so the
	 * first match wins.
	 */
	private Vector keyBags = new Vector();

// Construction
	protected Pkcs12CertificateStore() { super(); }

// PemCertificateStore Members
	public void load( int storeType, byte[] data, String passphrase )
		{
		// The passphrase, raw input and type are saved before parsing, so addKeyEntry can later
		// reuse the file name held in storeData for type 2, even if parsing then fails.
		this.passphrase = passphrase;
		this.storeData = EncodingUtil.copy( data );
		this.storeType = storeType;

		byte[] store = data;
		// store type 2: the data names a file holding the store
		if ( storeType == 2 )
			{
			store = CryptoUtil.readFile( EncodingUtil.bytesToString( store ) );
			// An unreadable or empty file, like empty inline data, returns without loading
			// anything and without raising an error.
			if ( store == null || store.length == 0 ) return;
			}
		else if ( store.length == 0 ) return;

		// Text input is decoded from PEM or Base64 before parsing, so both binary and text-encoded
		// stores are accepted.
		if ( !EncodingUtil.isBinary( store ) )
			store = CryptoUtil.decodePem( store );
		// Only StoreException is rewrapped; the one message covers both a bad format and a wrong
		// password, since decryptContent reports a wrong password as a StoreException too.
		try
			{ parseStore( store ); }
		catch( StoreException e )
			{ throw new StoreException( e, "Cannot open certificate store: Invalid format or the specified password is not correct." ); }
		}

	private void parseStore( byte[] store ) throws StoreException
		{
		Pkcs12Pfx pfx = new Pkcs12Pfx();
		pfx.decode( store );

		AuthenticatedSafe authSafe = new AuthenticatedSafe();
		// Only plain data content is unpacked; any other outer content leaves authSafe empty
		// and loads nothing.
		if ( pfx.authSafe.content.value instanceof DataContent )
			authSafe.decode( ((DataContent)pfx.authSafe.content.value).contents );

		// Each safe entry is either plain SafeContents, parsed directly, or encrypted data,
		// decrypted with the algorithm OID and PBE parameters it names; other content types are
		// skipped.
		for( int i=0; i < authSafe.size(); i++ )
			{
			Pkcs7ContentInfo contentInfo = (Pkcs7ContentInfo)authSafe.get(i);

			if ( contentInfo.content.value instanceof DataContent )
				parseKeyBags( ((DataContent)contentInfo.content.value).contents );
			else if ( contentInfo.content.value instanceof EncryptedData )
				{
				EncryptedData encryptedData = (EncryptedData)contentInfo.content.value;
				String algorithm = encryptedData.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.id;
				Asn1Object params = encryptedData.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
				parseKeyBags( decryptWithFallback( encryptedData.encryptedContentInfo.encryptedContent.contents, algorithm, params ) );
				}
			}
		}

	/**
	 * Sorts the bags of one SafeContents: certificate bags go to entries and shrouded key bags to
	 * keyBags, while every other bag type is ignored. Both record the localKeyId and friendlyName
	 * attributes, and the shared localKeyId is what later pairs a certificate with its key.
	 */
	private void parseKeyBags( byte[] content )
		{
		SafeContents safeContents = new SafeContents();
		safeContents.decode( content );

		for( int i=0; i < safeContents.size(); i++ )
			{
			SafeBag keyBag = (SafeBag)safeContents.get(i);

			if ( keyBag.bagValue.value instanceof CertBag )
				{
				CertBag certBag = (CertBag)keyBag.bagValue.value;
				// 1.2.840.113549.1.9.22.1 is the PKCS#9 x509Certificate type; other certificate
				// types are not loaded.
				if ( certBag.certId.id.equals("1.2.840.113549.1.9.22.1") )
					{
					CertificateHolder certHolder = new CertificateHolder();
					certHolder.decode( ((OctetString)certBag.certValue.value).contents );

					CertEntry entry = new CertEntry();
					entry.localKeyId = findAttribute( keyBag.bagAttributes.elements, "1.2.840.113549.1.9.21" );
					entry.friendlyName = findAttribute( keyBag.bagAttributes.elements, "1.2.840.113549.1.9.20" );
					entry.certificate = certHolder;

					entries.add( entry );
					}
				}
			else if ( keyBag.bagValue.value instanceof ShroudedKeyBag )
				{
				KeyEntry nkb = new KeyEntry();
				nkb.localKeyId = findAttribute( keyBag.bagAttributes.elements, "1.2.840.113549.1.9.21" );
				nkb.friendlyName = findAttribute( keyBag.bagAttributes.elements, "1.2.840.113549.1.9.20" );
				nkb.shroudedKey = (ShroudedKeyBag)keyBag.bagValue.value;
				this.keyBags.add( nkb );
				}
			}
		}

	/**
	 * Returns the first value of the first attribute whose OID and tag both match, else "".
	 * localKeyId must be an OCTET STRING (tag 4) and becomes hex, so 4 bytes give 8 characters.
	 * friendlyName must be a BMPString (tag 30), decoded as UTF-16BE with trailing NUL characters
	 * removed, so 00 41 00 42 00 00 gives "AB". An attribute with the right OID but another tag is
	 * passed over.
	 */
	private String findAttribute( Vector atts, String OID )
		{
		for ( int i=0; i<atts.size(); i++ )
			{
			BagAttribute att = (BagAttribute)atts.get( i );
			if ( att.attrType.id.equals( OID ) )
				{
				Asn1Object value = att.attrValues.get( 0 );
				byte[] bytes = value.contents;

				if ( OID.equals("1.2.840.113549.1.9.21") && value.tag == 4 )
					return EncodingUtil.toHex( bytes, 0, bytes.length );
				else if ( OID.equals("1.2.840.113549.1.9.20") && value.tag == 30 )
					{
					String temp = EncodingUtil.decodeString( bytes, "UTF-16BE" );
					while ( temp.length() > 0 && temp.charAt( temp.length()-1 ) == 0 )
						temp = temp.substring( 0, temp.length()-1 );
					return temp;
					}
				}
			}
		return "";
		}

// Methods
	public String getPublicKeyPem( String searchCriteria, byte[] sha1Thumbprint )
		{
		CertEntry entry;
		CertEntry selected = null;

		// Every entry is tested and a later match replaces an earlier one, so the last match wins.
		// With "*" that is the last entry; if entry 1 matches the thumbprint and entry 2 the
		// subject substring, entry 2 is returned.
		for ( int i=0; i<entries.size(); i++ )
			{
			entry = (CertEntry)entries.get( i );
			if ( searchCriteria.equals("*") )
				selected = entry;
			else if ( getSubjectName( entry.certificate ).indexOf( searchCriteria ) > -1 )
				selected = entry;
			if ( EncodingUtil.thumbprintMatches( sha1Thumbprint, getEncodedCertificate( entry.certificate ) ) )
				selected = entry;
			}

		// No match returns null; otherwise the certificate's encoded public key is wrapped as PEM
		// with the PUBLIC KEY label.
		if ( selected == null ) return null;
		return EncodingUtil.bytesToString( EncodingUtil.toPem( getPublicKeyOf( selected.certificate ).getEncoded(), "PUBLIC KEY" ) );
		}

	/**
	 * decryptContent reads the passphrase field. When the field is "" or "\0" and the result is
	 * not a valid ASN.1 sequence, the other of these two forms is swapped in for one retry. The
	 * retry result is kept only if it parses, a failing retry returns the first result, and
	 * finally restores the original passphrase either way.
	 */
	private byte[] decryptWithFallback( byte[] data, String oid, Asn1Object paras )
		{
		byte[] decrypted = decryptContent( data, oid, paras );

		if ( ( passphrase.equals("") || passphrase.equals("\0") ) && !Asn1Sequence.isValid(decrypted) )
			{
			String copy = passphrase;
			try
				{
				passphrase = passphrase.equals("") ? "\0" : "";
				byte[] newVal = decryptContent( data, oid, paras );
				if ( Asn1Sequence.isValid(newVal) )
					decrypted = newVal;
				}
			catch(Exception e) { return decrypted; }
			finally { passphrase = copy; }
			}

		return decrypted;
		}

	/**
	 * Derives the key and IV from the passphrase with the SHA-1 PKCS#12 generator, using the salt
	 * and iteration count from the PBE parameters, then decrypts with the cipher the OID names. bl
	 * is the key length in bits, so 3-key 3DES asks for 192/8 = 24 bytes and 40-bit RC2 for 5. An
	 * unknown OID leaves bl at 0 and yields EMPTY_BYTES.
	 */
	private byte[] decryptContent( byte[] data, String oid, Asn1Object paras )
		{
		int bl = 0;
		if ( oid.equals("1.2.840.113549.1.12.1.1") ) bl = 128;			// 128-bit RC4
		else if ( oid.equals("1.2.840.113549.1.12.1.2") ) bl = 40;		// 40-bit RC4
		else if ( oid.equals("1.2.840.113549.1.12.1.3") ) bl = 192;		// 3-key 3DES
		else if ( oid.equals("1.2.840.113549.1.12.1.4") ) bl = 128;		// 2-key 3DES
		else if ( oid.equals("1.2.840.113549.1.12.1.5") ) bl = 128;		// 128-bit RC2
		else if ( oid.equals("1.2.840.113549.1.12.1.6") ) bl = 40;		// 40-bit RC2

		// The parameters are encoded back to bytes so they can be decoded again as PbeParameters.
		byte[] paramData = paras.encode();
		PbeParameters pbe = new PbeParameters();
		pbe.decode( paramData );

		Pkcs12KeyGenerator generator = new Pkcs12KeyGenerator();
		generator.setSalt( pbe.salt.contents );
		generator.setHashAlgorithm( "SHA1" );
		generator.setPassword( passphrase );

		// Any failure in key derivation or decryption is reported as error 271 with the
		// wrong-password message.
		try
			{
			byte[] key = generator.generateKey( pbe.iterations.value, bl/8 );
			// The 8-byte IV matches the block size of 3DES and RC2; the RC4 branch does not use
			// it.
			byte[] iv = generator.generateIv( pbe.iterations.value, 8 );

			KeyAlgo ka = null;
			if ( oid.equals("1.2.840.113549.1.12.1.1") || oid.equals("1.2.840.113549.1.12.1.2") )
				{
				return Rc4Cipher.crypt( data, key );
				}
			else if ( oid.equals("1.2.840.113549.1.12.1.3") || oid.equals("1.2.840.113549.1.12.1.4") )
				{
				ka = CipherFactory.create("3des");
				CipherFactory.setMode( ka, 2 );
				CipherFactory.setPadding( ka, 1 );
				return ka.init( key, iv ).process( data, 0, data.length );
				}
			else if ( oid.equals("1.2.840.113549.1.12.1.5") || oid.equals("1.2.840.113549.1.12.1.6") )
				{
				ka = CipherFactory.create("rc2");
				CipherFactory.setMode( ka, 2 );
				CipherFactory.setPadding( ka, 1 );
				// The effective key bits are set to bl, so 40-bit RC2 runs with 40 effective bits.
				CipherFactory.setEffectiveKeyBits( ka, bl );
				return ka.init( key, iv ).process( data, 0, data.length );
				}
			else
				return KeyStoreBase.EMPTY_BYTES;
			}
		catch( Exception e2 )
			{ throw new StoreException( e2, 271, "Cannot open certificate store: The specified password is not correct." ); }
		}

	public void setStorePassword( String newPassword )
		{
		// Always throws error 702, so the store password cannot be changed through this class.
		throw new StoreException( 702, "Not implemented." );
		}

	/**
	 * Compares against the hex localKeyId that findAttribute produced, so callers must pass that
	 * id rather than a subject name; returns null when no bag matches.
	 */
	private KeyEntry findKeyBag( String localKeyId )
		{
		KeyEntry nkb;
		for ( int i=0; i<keyBags.size(); i++ )
			{
			nkb = (KeyEntry)keyBags.get( i );
			if ( nkb.localKeyId.equals( localKeyId ) )
				return nkb;
			}
		return null;
		}

	/**
	 * extractPrivateKeyInfo sets keyAlgorithm as a side effect, so the checks below test the key
	 * just decrypted. RSA (1.2.840.113549.1.1.1) and DSA (1.2.840.10040.4.1) both give PRIVATE KEY
	 * PEM, and any other algorithm gives "". A missing key or any failure becomes error 289.
	 */
	public String getPrivateKeyPem( String searchCriteria, String provider )
		{
		KeyEntry entry = findKeyBag( searchCriteria );
		if ( entry == null ) throw new StoreException( 289, "Unable to parse private key" );

		try
			{
			byte[] pkiKey = extractPrivateKeyInfo( entry.shroudedKey );
			if ( keyAlgorithm.equals( "1.2.840.113549.1.1.1" ) )
				return EncodingUtil.bytesToString( EncodingUtil.toPem( pkiKey, "PRIVATE KEY" ) );
			else if ( keyAlgorithm.equals( "1.2.840.10040.4.1" ) )
				return EncodingUtil.bytesToString( EncodingUtil.toPem( pkiKey, "PRIVATE KEY" ) );
			else
				return "";
			}
		catch ( Exception e )
			{ throw new StoreException( 289, "Unable to parse private key" ); }
		}

	/**
	 * Decrypts the bag into a PKCS#8 PrivateKeyInfo and records its algorithm in keyAlgorithm. For
	 * RSA a new structure is built holding only version 0, the algorithm OID and a copy of the key
	 * bytes; nothing else from the decoded one is carried over. DSA returns a copy of the
	 * decrypted bytes, and any other algorithm returns null.
	 */
	private byte[] extractPrivateKeyInfo( ShroudedKeyBag bag )
		{
		byte[] pkiKey = null;
		if ( bag != null )
			{
			String oid = bag.encryptionAlgorithm.algorithm.id;
			Asn1Object paras = bag.encryptionAlgorithm.parameters;
			pkiKey = decryptWithFallback( bag.encryptedData.contents, oid, paras );
			}

		Pkcs8PrivateKeyInfo oldInfo = new Pkcs8PrivateKeyInfo();
		oldInfo.decode( pkiKey );

		keyAlgorithm = oldInfo.privateKeyAlgorithm.algorithm.id;
		if ( keyAlgorithm.equals( "1.2.840.113549.1.1.1" ) )
			{
			byte[] keyBytes = EncodingUtil.copy( oldInfo.privateKey.contents );

			Pkcs8PrivateKeyInfo info = new Pkcs8PrivateKeyInfo();
			info.version.value = 0;
			info.privateKeyAlgorithm.algorithm.id = keyAlgorithm;
			info.privateKey.contents = keyBytes;
			return EncodingUtil.copy( info.encode() );
			}
		else if ( keyAlgorithm.equals( "1.2.840.10040.4.1" ) )
			return EncodingUtil.copy( pkiKey );
		else
			return null;
		}

	public boolean hasPrivateKey( String searchCriteria )
		{ return ( findKeyBag( searchCriteria ) != null ); }

	public String getKeyPassword( String searchCriteria )
		{
		KeyEntry entry = findKeyBag( searchCriteria );
		return entry == null ? "" : entry.friendlyName;
		}

	/**
	 * Decrypts only the first key bag, overwriting keyAlgorithm, and maps RSA to 1 and DSA to 2;
	 * no key bags or any other algorithm gives -1.
	 */
	public int getKeyType()
		{
		if ( keyBags.size() > 0 )
			{
			KeyEntry entry = (KeyEntry)keyBags.get( 0 );
			ShroudedKeyBag bag = entry.shroudedKey;
			String oid = bag.encryptionAlgorithm.algorithm.id;
			Asn1Object paras = bag.encryptionAlgorithm.parameters;

			byte[] pkiKey = decryptWithFallback( bag.encryptedData.contents, oid, paras );

			Pkcs8PrivateKeyInfo oldInfo = new Pkcs8PrivateKeyInfo();
			oldInfo.decode( pkiKey );
			keyAlgorithm = oldInfo.privateKeyAlgorithm.algorithm.id;

			if ( keyAlgorithm.equals( "1.2.840.113549.1.1.1" ) )
				return 1;
			else if ( keyAlgorithm.equals( "1.2.840.10040.4.1" ) )
				return 2;
			}

		return -1;
		}

	/**
	 * Decrypts the key matched by localKeyId and builds a JCA key from its fields: RSA from the
	 * CRT components, DSA from the private value plus the domain parameters. Any failure becomes
	 * error 289.
	 */
	public PrivateKey getPrivateKey( String searchCriteria, String provider )
		{
		KeyEntry entry = findKeyBag( searchCriteria );
		if ( entry == null ) throw new StoreException( 289, "Unable to parse private key" );

		try
			{
			byte[] pkiKey = null;

			if ( entry.shroudedKey != null )
				{
				String oid = entry.shroudedKey.encryptionAlgorithm.algorithm.id;
				Asn1Object paras = entry.shroudedKey.encryptionAlgorithm.parameters;
				pkiKey = decryptWithFallback( entry.shroudedKey.encryptedData.contents, oid, paras );
				}

			Pkcs8PrivateKeyInfo oldInfo = new Pkcs8PrivateKeyInfo();
			oldInfo.decode( pkiKey );

			keyAlgorithm = oldInfo.privateKeyAlgorithm.algorithm.id;
			if ( keyAlgorithm.equals( "1.2.840.113549.1.1.1" ) )
				{
				RsaPrivateKeyStructure pki = new RsaPrivateKeyStructure();
				pki.decode( oldInfo.privateKey.contents );

				// BigInteger(1, bytes) reads each field as an unsigned magnitude, so a single byte
				// 0x80 means 128, not -128.
				BigInteger mod = new BigInteger( 1, pki.modulus.contents );
				BigInteger pubExp = new BigInteger( 1, pki.publicExponent.contents );
				BigInteger privExp = new BigInteger( 1, pki.privateExponent.contents );
				BigInteger p = new BigInteger( 1, pki.prime1.contents );
				BigInteger q = new BigInteger( 1, pki.prime2.contents );
				BigInteger pExp = new BigInteger( 1, pki.exponent1.contents );
				BigInteger qExp = new BigInteger( 1, pki.exponent2.contents );
				BigInteger coef = new BigInteger( 1, pki.coefficient.contents );

				RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec( mod, pubExp, privExp, p, q, pExp, qExp, coef );
				KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
				return keyFactory.generatePrivate( keySpec );
				}
			else if ( keyAlgorithm.equals( "1.2.840.10040.4.1" ) )
				{
				// For DSA, p, q and g come from the algorithm parameters, and only the private
				// value comes from the key field.
				DsaParameters dsaParams = new DsaParameters();
				dsaParams.decode( oldInfo.privateKeyAlgorithm.parameters.encode() );

				DsaPrivateKeyValue keyValue = new DsaPrivateKeyValue();
				keyValue.decode( oldInfo.privateKey.contents );

				BigInteger value = new BigInteger( 1, keyValue.contents );
				BigInteger p = new BigInteger( 1, dsaParams.p.contents );
				BigInteger q = new BigInteger( 1, dsaParams.q.contents );
				BigInteger g = new BigInteger( 1, dsaParams.g.contents );

				DSAPrivateKeySpec keySpec = new DSAPrivateKeySpec( value, p, q, g );
				KeyFactory keyFactory = KeyFactory.getInstance( "DSA" );
				return keyFactory.generatePrivate( keySpec );
				}
			}
		catch ( Exception e )
			{ throw new StoreException( 289, "Unable to parse private key" ); }

		// An algorithm other than RSA or DSA falls through to null.
		return null;
		}

	/**
	 * Visits entries in load order, passing each certificate as PEM with its subject, issuer,
	 * serial, and whether a key bag shares its localKeyId. An entry without that attribute carries
	 * "", which matches only a key bag whose id is also "".
	 */
	public void enumerateCertificates( CertificateVisitor visitor ) throws Exception
		{
		for ( int i=0; i < entries.size(); i++ )
			{
			CertificateHolder certHolder = ((CertEntry)entries.get( i )).certificate;

			visitor.visit( EncodingUtil.toPem( getEncodedCertificate( certHolder ), "CERTIFICATE" ),
				getSubjectName( certHolder ), getIssuerName( certHolder ), getSerialNumber( certHolder ),
				hasPrivateKey( ((CertEntry)entries.get( i )).localKeyId ) );
			}
		}

	public PublicKey getPublicKey( String searchCriteria, byte[] sha1Thumbprint )
		{
		CertEntry entry;
		CertEntry selected = null;

		// Same selection as getPublicKeyPem: the last entry matching "*", the subject substring or
		// the SHA-1 thumbprint; returns its key object, or null.
		for ( int i=0; i<entries.size(); i++ )
			{
			entry = (CertEntry)entries.get( i );
			if ( searchCriteria.equals("*") )
				selected = entry;
			else if ( getSubjectName( entry.certificate ).indexOf( searchCriteria ) > -1 )
				selected = entry;
			if ( EncodingUtil.thumbprintMatches( sha1Thumbprint, getEncodedCertificate( entry.certificate ) ) )
				selected = entry;
			}

		if ( selected == null ) return null;
		else return getPublicKeyOf( selected.certificate );
		}

	/**
	 * Builds a new PFX from the arguments and the load passphrase. A file store (type 2) writes it
	 * to the file named by storeData; otherwise storeData is replaced by a copy. The parsed
	 * entries and keyBags are not updated, and any failure becomes error 291.
	 */
	public void addKeyEntry( String thumbprint, int alias, int keyPassword, int keyPasswordAlgorithm, X509CertWrapper newEntry,
							CertificateDetails details, Vector chain, String provider, int exportable, String storePassword )
		{
		try
			{
			byte[] content = CryptoUtil.buildPfx( thumbprint, alias, passphrase, keyPassword, keyPasswordAlgorithm,
												 newEntry, details, chain, exportable, storePassword );

			if ( storeType == 2 )
				{
				// The stream is closed also if write throws; the error is then re-raised as a store
				// exception.
				try ( FileOutputStream fout = new FileOutputStream( EncodingUtil.bytesToString( storeData ) ) )
					{ fout.write( content ); }
				}
			else
				storeData = EncodingUtil.copy( content );
			}
		catch( Exception e )
			{ throw new StoreException( 291, StoreException.messageOf( e ) ); }
		}
}
