package SymeVio;

/**
 * Receives the items that a called operation pushes.
 */
public interface Callback
{
    /**
     * Any LdapException thrown here leaves through onItem to its caller.
     */
    void onItem(DnParameters item) throws LdapException;
}
