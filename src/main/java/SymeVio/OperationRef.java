package SymeVio;

/**
 * A handle to an operation definition, for calling it without going through its registered name.
 */
public class OperationRef
{
    /**
     * Holds the definition itself, so calling needs no name lookup.
     */
    private OperationDef operation;

    public OperationRef(OperationDef operation)
    {
        this.operation = operation;
    }

    public OperationDef getOperation()
    {
        return this.operation;
    }
}
