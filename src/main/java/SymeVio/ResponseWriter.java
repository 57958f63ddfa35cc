package SymeVio;

/**
 * Writes a request's results to its response, piece by piece.
 */
public interface ResponseWriter
{
    void beginResponse(RequestContext ctx) throws LdapException;

    void writeItem(RequestContext ctx, ResultItem item) throws LdapException;

    void writeError(RequestContext ctx, LdapException ex) throws LdapException;

    void endResponse(RequestContext ctx) throws LdapException;
}
