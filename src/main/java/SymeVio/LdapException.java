package SymeVio;

/**
 * A script or operation error: the code names its source (for example "rsb:call" or a
 * formatter name), the message says what went wrong.
 */
public class LdapException extends Exception {
    /**
     * Names where the error arose, for example rsb:item or ldap:search. It is kept apart from the
     * message.
     */
    private String code;

    public LdapException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
