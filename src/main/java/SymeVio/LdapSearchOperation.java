/*
 * Runs an LDAP search for one call. execute copies the call's inputs onto a fresh LdapConnection:
 * base dn, scope, filter, sort, page size, time limit and the returned attributes. It fills the
 * inherited pushDataFormats and encodingTypes tables from paired indexed inputs and stores
 * sizeLimit in an inherited field. It then runs the inherited execute() and processResults(),
 * marks success when the connection reports result code 0, and calls finish(). The steps run in
 * that order: beginOperation, prepare, connection settings, search, result processing, finish.
 * getInfo returns the markup describing the accepted inputs and outputs.
 */
package SymeVio;

import java.util.Hashtable;
import java.util.Vector;
import javax.naming.directory.SearchControls;

public class LdapSearchOperation extends LdapOperation implements LdapCommand
{
// Declarations
	Vector items;

// Construction
	public LdapSearchOperation()
		{ items = new Vector(); }

// LdapOperation Members
	public String getInfo()
		{ return "<rsb:info desc='Search the directory server using the base object specified in dn, using filter.'>"
			+commonInputs
			+"<input name=authdn             desc='The Distinguished Name of a user with search permissions. Needed only if anonymous searching is not allowed.' source=ldap_authdn />"
			+"<input name=password           desc='The password for the authdn user. Needed only if providing authdn.' source=ldap_password />"
			+"<input name=dn                 desc='The path on the server to perform the search operation on.  Leaving this attribute empty will cause the operation to do a DSE Search (Directory Specific Entries).' default='' />"
			+"<input name=filter             desc='The filter to use for searching.'  required=true default='objectClass=*'/>"
			+"<input name=sortAttributes     desc='The string of attribute names to sort on. Example: age -cn' />"
			+"<input name=limitAttributes#   desc='Limits search results so only the specified attributes will be returned.' />"
			+"<input name=returnValues       desc='Whether or not to return attribute values, or just the attribute name.' values='TRUE,FALSE' default='TRUE'/>"
			+"<input name=scope              desc='Controls the scope of LDAP search operations. Values can be BASEOBJECT, SINGLELEVEL, WHOLESUBTREE.' values='BASEOBJECT,SINGLELEVEL,WHOLESUBTREE' default='BASEOBJECT' required=true/>"
			+"<input name=pageSize           desc='The maximum number of results per page. This is done internally, and simply determines how many records get returned by the server at a time.  A value of 0 will attempt to get all the records back in a single page.' default='250' />"
			+"<input name=sizeLimit          desc='Maximum number of entries that can be returned by the next search operation.  A value of 0 means that no size limits are in effect for the search.' default='0'/>"
			+"<input name=timeLimit          desc='A time limit for the next search operation (in seconds).  A value of 0 means that no time limits are in effect for the search.' default='0'/>"
			+"<input name=pushDataFormat#    desc='The format to push the data in.' options='HASH,DELIMITED,BYCOLUMN'/>"
			+"<input name=pushDataFormatCol# desc='The corresponding columnName for the pushDataFormat.' />"
			+"<input name=encodingType#      desc='The encoding type of the corresponding encodingColumn' options='BASE64,UTF8' />"
			+"<input name=encodingCol#       desc='The encoding column of the corresponding encodingType' />"
			+"<input name=delimiter          desc='If pushing data as delimited, this sets the delimiter character' default=';' />"
			+"<output name=*                 desc='Attribute values.  If there is more than one value, the attribute names are followed by an index that specifies their position in the value list.'/>"
			+"<output name=dn                desc='The Distinguished Name of the entry.'/>"
			+"</rsb:info>";
		}

	public void execute( CallApi call ) throws LdapException
		{
		// Each execute builds a new LdapConnection, so settings from an earlier call are not
		// carried into this one.
		this.call = call;
		this.ldap = new LdapConnection( this );

		operation="search";
		beginOperation( operation );

		prepare();
		this.ldap.setDn( call.getInputValue("dn") );

		// Scope is matched case-insensitively: "SingleLevel" gives ONELEVEL_SCOPE and
		// "WHOLESUBTREE" gives SUBTREE_SCOPE, while "BASEOBJECT" or any other value falls through
		// to OBJECT_SCOPE.
		String scope = StringUtils.orDefault(call.getInputValue("scope").toLowerCase(), "");
		if ( scope.equals("singlelevel") )
			this.ldap.setScope( SearchControls.ONELEVEL_SCOPE );
		else if( scope.equals("wholesubtree") )
			this.ldap.setScope( SearchControls.SUBTREE_SCOPE );
		else
			this.ldap.setScope( SearchControls.OBJECT_SCOPE );

		//Check if user wants entries in a certain format
		if(call.getInputValueCount("pushDataFormat")>0)
			{
			// The two lists are paired by index, so unequal counts are rejected before any mapping
			// is built.
			if(call.getInputValueCount("pushDataFormat")!=call.getInputValueCount("pushDataFormatCol"))
				throw ErrorFactory.create("LDAP Search Entries Exception", "pushDataFormat and pushDataFormatCol must be the same length.");
			//Clear the hashtable
			pushDataFormats =  new Hashtable();
			// Keys are lower-cased column names: pushDataFormat [DELIMITED] with pushDataFormatCol
			// [Mail] stores "mail" mapped to "DELIMITED".
			for(int i = 0; i<call.getInputValueCount("pushDataFormat"); i++)
				pushDataFormats.put(call.getInputValueAt("pushDataFormatCol",i).toLowerCase(), call.getInputValueAt("pushDataFormat",i));
			}

		if(call.getInputValueCount("encodingType")>0)
			{
			if(call.getInputValueCount("encodingType")!=call.getInputValueCount("encodingCol"))
				throw ErrorFactory.create("LDAP Search Entries Exception", "encodingType and encodingCol must be the same length.");
			//Clear the hashtable
			encodingTypes =  new Hashtable();
			// Same pairing as above: encodingType [BASE64] with encodingCol [jpegPhoto] stores
			// "jpegphoto" mapped to "BASE64".
			for(int i = 0; i<call.getInputValueCount("encodingType"); i++)
				encodingTypes.put(call.getInputValueAt("encodingCol",i).toLowerCase(), call.getInputValueAt("encodingType",i));
			}

		int timeLimit = StringUtils.getInt( call, "timeLimit", "ldap:search" );
		int pageSize = StringUtils.getInt( call, "pagesize", "ldap:search" );
		// Unlike timeLimit and pageSize, sizeLimit goes into the inherited field rather than a
		// local, so it outlives this method.
		sizeLimit = StringUtils.getInt( call, "sizeLimit", "ldap:search" );
		String sort = StringUtils.orDefault(call.getInputValue("sortAttributes"), "");
		String filter = StringUtils.orDefault(call.getInputValue("filter"), "");

		this.ldap.setSortAttributes( sort );
		this.ldap.setTimeLimit( timeLimit );
		this.ldap.setPageSize( pageSize );
		// StringUtils.toBoolean is given true as its second argument, matching the declared
		// default of TRUE.
		this.ldap.setReturnValues( StringUtils.toBoolean( call.getInputValue("returnValues"), true ) );

		log("LDAP Search: LimitAttributes: ", 3, true, false, true);
		// Each limitAttributes value is added to the connection's attribute list and logged
		// followed by a tab; with no values, nothing is added.
		for(int i = 0; i < call.getInputValueCount("limitAttributes"); i++)
			{
			this.ldap.addAttribute( call.getInputValueAt("limitAttributes",i) );
			log(call.getInputValueAt("limitAttributes",i)+"\t", 3, false, false, false);
			}
		log("", 3, true, false, false);

		log( "LDAP Search: Filter='"+filter+"' Sort='"+sort+"' PageSize='"+pageSize+"' SearchSize='"+sizeLimit+"' TimeLimit='"+timeLimit, 3, true, false, true );

		// The filter is set last, after every other option, right before the search runs.
		this.ldap.setSearchFilter( filter );
		execute();
		processResults();

		// Only result code 0 sets success; finish() is reached only if no earlier step throws.
		if( this.ldap.getResultCode() == 0 ) success = true;
		finish();
		}

} ;
