package SymeVio;

/**
 * One running operation on the runtime's frame stack.
 */
public class OperationFrame
{
    /**
     * Holds the definition, not a command built from it.
     */
    private OperationDef operation;

    public OperationFrame(OperationDef operation)
    {
        this.operation = operation;
    }

    public OperationDef getOperation()
    {
        return this.operation;
    }
}
