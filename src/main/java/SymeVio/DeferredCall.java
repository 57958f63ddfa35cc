package SymeVio;

/**
 * Runs a query through its CallBuilder on the first getResults and keeps the items.
 */
public class DeferredCall implements DeferredResult
{
    private CallBuilder builder;
    private String procedureId = null;
    private OperationRef procedureGuid = null;
    private DnParameters input;
    private DnParameters[] results = null;

    public DeferredCall(CallBuilder builder, OperationRef procedureGuid, DnParameters input)
    {
        this.builder = builder;
        this.procedureGuid = procedureGuid;
        this.input = input;
    }

    public DeferredCall(CallBuilder builder, String procedureId, DnParameters input)
    {
        this.builder = builder;
        this.procedureId = procedureId;
        this.input = input;
    }

    @Override
    public DnParameters[] getResults() throws LdapException
    {
        if (this.results == null)
        {
            if (this.procedureId != null)
            {
                this.results = this.builder.query(this.procedureId, this.input);
            }
            else
            {
                this.results = this.builder.queryOperation(this.procedureGuid, this.input);
            }
        }
        return this.results;
    }
}
