package SymeVio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;

/**
 * The LDAP client of an operation, over JNDI: binds as the operation's call inputs say and runs its search.
 */
public class LdapConnection
{
// Declarations
	private LdapOperation owner;
	/**
	 * configure fills this and search adds to it, so configure must run first.
	 */
	private Hashtable<String, Object> env = new Hashtable<String, Object>();
	/**
	 * Never null: setDn turns null into empty.
	 */
	private String dn = "";
	private int scope;
	private String sortAttributes = "";
	private int timeLimit;
	private int pageSize;
	private boolean returnValues = true;
	private Vector<String> attributes = new Vector<String>();
	private String filter = "";
	private List<SearchResult> results = new ArrayList<SearchResult>();
	/**
	 * Stays 0 unless a size limit (4) or a time limit (3) is hit.
	 */
	private int resultCode;

// Construction
	public LdapConnection( LdapOperation owner )
		{ this.owner = owner; }

// Settings
	/**
	 * Reads server, port, authdn, password, authmechanism, timeout, followreferrals and version
	 * from the owner's call.
	 */
	void configure() throws LdapException
		{
		CallApi call = owner.call;
		env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
		env.put( Context.PROVIDER_URL, "ldap://"+StringUtils.orDefault( call.getInputValue("server"), "" )+":"+StringUtils.toInt( call.getInputValue("port"), 389 ) );

		// Case is ignored. Any value other than DIGESTMD5 or NEGOTIATE binds with simple.
		String mechanism = StringUtils.orDefault( call.getInputValue("authmechanism"), "SIMPLE" ).toUpperCase();
		if( mechanism.equals("DIGESTMD5") )
			env.put( Context.SECURITY_AUTHENTICATION, "DIGEST-MD5" );
		else if( mechanism.equals("NEGOTIATE") )
			env.put( Context.SECURITY_AUTHENTICATION, "GSSAPI" );
		else
			env.put( Context.SECURITY_AUTHENTICATION, "simple" );
		String authdn = call.getInputValue("authdn");
		// Without authdn no principal or credentials are set, so any password is not passed.
		if( !StringUtils.isEmpty( authdn ) )
			{
			env.put( Context.SECURITY_PRINCIPAL, authdn );
			env.put( Context.SECURITY_CREDENTIALS, StringUtils.orDefault( call.getInputValue("password"), "" ) );
			}

		int timeout = StringUtils.toInt( call.getInputValue("timeout"), 0 );
		// Seconds become milliseconds (30 gives 30000). 0 or less leaves the JNDI defaults.
		if( timeout > 0 )
			{
			env.put( "com.sun.jndi.ldap.connect.timeout", String.valueOf( timeout*1000 ) );
			env.put( "com.sun.jndi.ldap.read.timeout", String.valueOf( timeout*1000 ) );
			}
		// ignore makes unfollowed referrals raise PartialResultException, which search discards.
		env.put( Context.REFERRAL, StringUtils.toBoolean( call.getInputValue("followreferrals"), false ) ? "follow" : "ignore" );
		String version = call.getInputValue("version");
		if( !StringUtils.isEmpty( version ) )
			env.put( "java.naming.ldap.version", version );
		}

	public void setDn( String dn )
		{ this.dn = StringUtils.orDefault( dn, "" ); }

	// 0 base object, 1 single level, 2 whole subtree, as in SearchControls.
	public void setScope( int scope )
		{ this.scope = scope; }

	// Space-separated attribute names; a leading '-' sorts that one descending.
	public void setSortAttributes( String sortAttributes )
		{ this.sortAttributes = sortAttributes; }

	// In seconds; 0 is no limit.
	public void setTimeLimit( int timeLimit )
		{ this.timeLimit = timeLimit; }

	// 0 asks for all entries in one page.
	public void setPageSize( int pageSize )
		{ this.pageSize = pageSize; }

	// false returns attribute names without values.
	public void setReturnValues( boolean returnValues )
		{ this.returnValues = returnValues; }

	public void addAttribute( String name )
		{ attributes.add( name ); }

	public void setSearchFilter( String filter )
		{ this.filter = filter; }

// Search
	/**
	 * Binds, then collects the entries page by page; the owner's sizeLimit caps the count.
	 * A size or time limit that is hit keeps the entries read so far and sets the result code.
	 */
	void search() throws LdapException
		{
		SearchControls controls = new SearchControls();
		controls.setSearchScope( scope );
		// A sizeLimit of 0 means no count limit.
		controls.setCountLimit( owner.sizeLimit );
		// Seconds to milliseconds; 0 stays no limit.
		controls.setTimeLimit( timeLimit*1000 );
		// With no attributes named, the server returns all of them.
		if( attributes.size() > 0 )
			controls.setReturningAttributes( attributes.toArray( new String[0] ) );

		// Set here rather than in configure, so a returnValues change after configure still
		// applies.
		env.put( "java.naming.ldap.typesOnly", String.valueOf( !returnValues ) );
		// Values of BASE64 columns are read as bytes.
		StringBuilder binary = new StringBuilder();
		for( Map.Entry<String, String> col : owner.encodingTypes.entrySet() )
			if( "BASE64".equalsIgnoreCase( col.getValue() ) )
				binary.append( col.getKey() ).append( ' ' );
		// A space-separated list such as "photo cert". JNDI then returns those values as byte[]
		// rather than String.
		env.put( "java.naming.ldap.attributes.binary", binary.toString().trim() );

		InitialLdapContext ctx = null;
		try
			{
			// The bind happens here, before the first page is asked for.
			ctx = new InitialLdapContext( env, null );
			// null on the first request; later requests carry the server's cookie.
			byte[] cookie = null;
			do
				{
				// Controls are set again for every page so that each request carries the latest
				// cookie.
				ctx.setRequestControls( requestControls( cookie ) );
				NamingEnumeration<SearchResult> found = ctx.search( dn, filter, controls );
				try
					{
					// Entries are appended page by page. A limit exception keeps those already
					// read and ends the loop through resultCode.
					while( found.hasMore() )
						results.add( found.next() );
					}
				catch( SizeLimitExceededException e )
					{ resultCode = 4; }
				catch( TimeLimitExceededException e )
					{ resultCode = 3; }
				// Thrown for the referrals left unfollowed when followreferrals is off.
				catch( PartialResultException e )
					{ }
				// Cleared first, so a reply without a paged-results control ends the loop.
				cookie = null;
				Control[] response = ctx.getResponseControls();
				for( int i = 0; response != null && i < response.length; i++ )
					if( response[i] instanceof PagedResultsResponseControl )
						cookie = ((PagedResultsResponseControl)response[i]).getCookie();
				}
			while( resultCode == 0 && cookie != null && cookie.length > 0 );
			}
		catch( NamingException e )
			{ throw error( e ); }
		catch( IOException e )
			{ throw new LdapException( "ldap:"+owner.operation, e.getMessage() ); }
		finally
			{
			// A close failure is ignored so it cannot replace the search's result or its
			// exception.
			try
				{ if( ctx != null ) ctx.close(); }
			catch( NamingException e )
				{ }
			}
		}

	private Control[] requestControls( byte[] cookie ) throws IOException
		{
		Vector<Control> list = new Vector<Control>();
		// An empty or blank string splits into one empty name, which adds no sort control.
		String[] names = sortAttributes.trim().split( "\\s+" );
		if( names[0].length() > 0 )
			{
			SortKey[] keys = new SortKey[ names.length ];
			for( int i = 0; i < names.length; i++ )
				keys[i] = names[i].startsWith( "-" ) ? new SortKey( names[i].substring(1), false, null ) : new SortKey( names[i] );
			// Critical: a server that cannot sort fails the search rather than returning unsorted
			// entries.
			list.add( new SortControl( keys, Control.CRITICAL ) );
			}
		// Non-critical, so a server without paging returns everything in one reply.
		if( pageSize > 0 )
			list.add( new PagedResultsControl( pageSize, cookie, Control.NONCRITICAL ) );
		return list.toArray( new Control[0] );
		}

	/**
	 * The list itself, not a copy.
	 */
	List<SearchResult> getResults()
		{ return results; }

	// 0 when the search completed, else the LDAP result code it ended with.
	public int getResultCode()
		{ return resultCode; }

	// The server's text, with the cause when the server could not be reached.
	LdapException error( NamingException e )
		{
		// The exception class name stands in when the server gave no explanation.
		String message = StringUtils.orDefault( e.getExplanation(), e.getClass().getSimpleName() );
		if( e.getRootCause() != null )
			message += ": "+e.getRootCause().getMessage();
		return new LdapException( "ldap:"+owner.operation, message );
		}

}
