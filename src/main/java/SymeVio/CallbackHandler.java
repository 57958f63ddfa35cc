package SymeVio;

/**
 * Receives each item an operation pushes, with the context of the operation that pushed it.
 */
public interface CallbackHandler
{
    /**
     * LdapException is the only checked exception an implementation may throw.
     */
    void onResult(RequestContext ctx, ResultItem item) throws LdapException;
}
