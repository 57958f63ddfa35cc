package SymeVio;

import java.util.Hashtable;
import java.util.Stack;

/**
 * State a request shares with the operations it runs: the operation registry, the stack of running
 * operations, and whether pushed items are handed out as copies.
 */
public class RequestRuntime
{
    public boolean cloneResults;
    public Stack frames = new Stack();
    public Hashtable operations;

    public RequestRuntime()
    {
        // Pushed items are not copied by default; execute turns copying on for the length of its
        // call.
        this.cloneResults = false;
        this.operations = new Hashtable();
    }

    /**
     * A runtime for another thread: the same registry and settings, with its own frame stack.
     */
    public RequestRuntime(RequestRuntime shared)
    {
        this.cloneResults = shared.cloneResults;
        // The registry is shared by reference, so an operation registered in either runtime is
        // seen by both. The frame stack comes fresh from the field initializer.
        this.operations = shared.operations;
    }

    public void register(OperationDef operation)
    {
        this.operations.put(operation.getName(), operation);
    }
}
