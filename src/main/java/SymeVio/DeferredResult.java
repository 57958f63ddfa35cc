package SymeVio;

/**
 * A call that runs only when its results are first asked for.
 */
public interface DeferredResult
{
    DnParameters[] getResults() throws LdapException;
}
