package SymeVio;

/**
 * An operation that a script calls by name: it describes its inputs and runs on a call.
 */
public interface LdapCommand {
    String getInfo();

    /**
     * Reads inputs and writes results through the call; failures surface as LdapException.
     */
    void execute(CallApi call) throws LdapException;
}
