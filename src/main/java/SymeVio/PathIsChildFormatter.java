/*
 * Formatter that tests whether the path in the attribute value lies at or below the path given as
 * its first parameter. It returns "true" or "false", or the optional second and third parameters
 * in their place.
 */
package SymeVio;

import java.io.File;

public class PathIsChildFormatter extends AttributeFormatter implements FormatterFunction
{
// Construction
	public PathIsChildFormatter() {}

// AttributeFormatter Members
	public String getInfo( )
		{ return "<rsb:info title='[rss:attr | "+StringUtils.nameOf(this)+"(path[, ifchild][, ifnotchild])]'"
				+" desc='Returns true (or ifchild) if the parameter value is a child of the path"
				+" represented by the attribute value, false (or ifnotchild) otherwise.'>"
				+"<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
				+"<input name='path' desc='The path to compare with the path represented by the attribute value.' required='true' />"
				+"<input name='ifchild'    desc='The optional value returned if the parameter value is a child of the path represented by the attribute value.' default='true'  />"
				+"<input name='ifnotchild' desc='The optional value returned if the parameter value is not a child of the path represented by the attribute value.' default='false' />"
				+"<output desc='The string true/false or ifchild/ifnotchild as described.'/>"
				+"</rsb:info>";
		}
	public String format( String path, String[] params ) throws LdapException
		{
		// Having no parameter at all is an error; with only the path given, the results default to
		// "true" and "false".
		if ( params.length < 1 ) throw new LdapException( StringUtils.nameOf(this), "You must set one parameter." );
		File child = new File( path );
		File parent = new File( params[0] );
		// Canonical forms resolve relative parts and ".." before the comparison, and a path equal
		// to the parent counts as a child because Path.startsWith accepts equal paths. Any failure
		// to canonicalize yields false.
		boolean result;
		// compare whole path elements so that a sibling sharing a name prefix is not taken for a child
		try { result = child.getCanonicalFile().toPath().startsWith( parent.getCanonicalFile().toPath() ); }
		catch ( Exception e ) { result = false; }
		String ifChild = (params!=null&&params.length>1? params[1]: "true");
		String ifNotChild = (params!=null&&params.length>2? params[2]: "false");
		return ( result? ifChild: ifNotChild );
		}

} ;
