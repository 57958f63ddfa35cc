/*
 * Holds the target of a script's call, either as a name looked up through the request context for
 * the caller or as an OperationRef; resolve turns either form into the OperationDef to run.
 */
package SymeVio;

/**
 * A call of an operation, by name or by reference, made from a running script.
 */
public class InvocationRequest
{
    private RequestContext context;
    private String caller;
    private String procedureId = null;
    private OperationRef procedureGuid = null;

    public InvocationRequest(RequestContext context, String caller, String procedureId)
    {
        this.context = context;
        this.caller = caller;
        this.procedureId = procedureId;
    }

    public InvocationRequest(RequestContext context, String caller, OperationRef procedureGuid)
    {
        this.context = context;
        this.caller = caller;
        this.procedureGuid = procedureGuid;
    }

    public OperationDef resolve() throws LdapException
    {
        // Each constructor sets only one target, so the other stays null; when neither is set, an
        // rsb:call error is thrown.
        if (this.procedureId != null) return this.context.lookup(this.procedureId, this.caller);
        if (this.procedureGuid == null) throw new LdapException("rsb:call", "The operation must be specified.");
        return this.procedureGuid.getOperation();
    }
}
