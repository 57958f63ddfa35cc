package SymeVio;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

/**
 * Base of the LDAP operations: the call, the connection, the push formats and the operation log.
 */
public abstract class LdapOperation
{
// Declarations
	static final String commonInputs =
		 "<input name=server             desc='The name or address of the LDAP server.' />"
		+"<input name=port               desc='The port of the LDAP server.' default='389' />"
		+"<input name=authmechanism      desc='The way to bind as authdn.' values='SIMPLE,DIGESTMD5,NEGOTIATE' default='SIMPLE' />"
		+"<input name=timeout            desc='The connect and read timeout in seconds. A value of 0 means no timeout.' default='0' />"
		+"<input name=followreferrals    desc='Whether to follow the referrals that the server returns.' values='TRUE,FALSE' default='FALSE' />"
		+"<input name=version            desc='The LDAP protocol version.' values='2,3' default='3' />";

	private static final Logger logger = Logger.getLogger( LdapOperation.class.getName() );
	/**
	 * Level 1 to 5 picks from this array. Out-of-range values are clamped, so 0 gives INFO and 9
	 * gives FINEST.
	 */
	private static final Level[] levels = { Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST };

	CallApi call;
	LdapConnection ldap;
	String operation;
	Hashtable<String, String> pushDataFormats;
	Hashtable<String, String> encodingTypes;
	int sizeLimit;
	boolean success;

	/**
	 * The pending line, built across log calls until it is written.
	 */
	private StringBuilder line = new StringBuilder();
	private Level lineLevel = Level.FINE;

// LdapOperation Members
	public abstract String getInfo();

	void beginOperation( String name )
		{
		// New tables per operation, so formats from an earlier call do not carry over.
		pushDataFormats = new Hashtable<String, String>();
		encodingTypes = new Hashtable<String, String>();
		log( "LDAP "+name+": begin", 3, true, true, true );
		}

	// Reads the server, bind and protocol settings from the call's inputs; the bind comes with the search.
	void prepare() throws LdapException
		{ ldap.configure(); }

	/**
	 * newLine ends the pending line and starts another with msg; otherwise msg is appended to it.
	 * flush writes the line at once; a pending line is written when the next one starts.
	 */
	void log( String msg, int level, boolean newLine, boolean flush, boolean withPrefix )
		{
		if( newLine )
			{
			writeLine();
			lineLevel = levels[ Math.min( Math.max( level, 1 ), levels.length ) - 1 ];
			// The level is fixed when a line starts; text appended later shares it.
			if( withPrefix ) line.append( "[" ).append( operation ).append( "] " );
			}
		line.append( msg );
		if( flush ) writeLine();
		}

	private void writeLine()
		{
		// An empty line is not logged.
		if( line.length() > 0 ) logger.log( lineLevel, line.toString() );
		line.setLength( 0 );
		}

	// The settings logged so far are written before the search runs.
	void execute() throws LdapException
		{
		// Pending settings are logged before any search output or error.
		writeLine();
		ldap.search();
		}

	/**
	 * Pushes each entry found: field dn, then every attribute in the format and encoding given for
	 * it (DELIMITED, BYCOLUMN, or else all values in one field).
	 */
	void processResults() throws LdapException
		{
		String delimiter = StringUtils.orDefault( call.getInputValue("delimiter"), ";" );
		for( SearchResult entry : ldap.getResults() )
			{
			call.setRequestField( "dn", entry.getNameInNamespace() );
			try
				{
				NamingEnumeration<? extends Attribute> attrs = entry.getAttributes().getAll();
				while( attrs.hasMore() )
					{
					Attribute attr = attrs.next();
					String name = attr.getID();
					// Both tables are looked up by lower-case name, so their keys must be stored
					// in lower case.
					String format = pushDataFormats.get( name.toLowerCase() );
					boolean base64 = "BASE64".equalsIgnoreCase( encodingTypes.get( name.toLowerCase() ) );
					String[] values = new String[ attr.size() ];
					for( int i = 0; i < values.length; i++ )
						values[i] = valueOf( attr.get(i), base64 );

					// An attribute with no values still yields an empty field.
					if( values.length == 0 )
						call.setRequestField( name, "" );
					else if( "DELIMITED".equalsIgnoreCase( format ) )
						call.setRequestField( name, String.join( delimiter, values ) );
					else if( "BYCOLUMN".equalsIgnoreCase( format ) )
						{
						// Numbered from 1: mail with two values gives mail_1 and mail_2.
						for( int i = 0; i < values.length; i++ )
							call.setRequestField( name+"_"+(i+1), values[i] );
						}
					else
						{
						// Otherwise every value stays under one name: the first is set, and the
						// rest are inserted at positions 1, 2 and so on.
						call.setRequestField( name, values[0] );
						for( int i = 1; i < values.length; i++ )
							call.insertRequestField( name, values[i], i );
						}
					}
				}
			catch( NamingException e )
				{ throw ldap.error( e ); }
			// One push per entry, after all of its fields are set.
			call.push();
			}
		}

	private static String valueOf( Object value, boolean base64 )
		{
		// JNDI returns byte[] for binary attributes and usually String for the others.
		byte[] bytes = value instanceof byte[] ? (byte[])value : null;
		if( !base64 )
			return bytes != null ? new String( bytes, StandardCharsets.UTF_8 ) : String.valueOf( value );
		// A text value asked for as BASE64 is encoded from its UTF-8 bytes: "ab" gives "YWI=".
		if( bytes == null ) bytes = String.valueOf( value ).getBytes( StandardCharsets.UTF_8 );
		return Base64.getEncoder().encodeToString( bytes );
		}

	void finish()
		{
		log( "LDAP "+operation+": "+ldap.getResults().size()+" entries, result code "+ldap.getResultCode()+(success ? "" : " (failed)"), 3, true, true, true );
		}

}
