package SymeVio;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * A request, or one operation running inside it: its request, input and output items, the handler
 * for pushed items, its attributes, and the runtime shared with the operations it calls.
 */
public class RequestContext
{
    private static final String REQUEST_SCRIPT = "request";

    public RequestRuntime runtime;
    public Stack scriptNames;
    public OutputStream responseStream = null;

    private RequestContext parent = null;
    private ResultItem request = new ResultItem();
    private ResultItem input;
    private ResultItem output;
    private ResultItem channel;
    private CallbackHandler callback = null;
    private HashMap attributes = new HashMap();

    /**
     * A fresh request with the built-in operations registered. It has no callback, so a push made
     * on it directly fails.
     */
    public RequestContext()
    {
        // Only the root registers the built-in operation; contexts made from it share this runtime
        // and its registry.
        this.runtime = new RequestRuntime();
        this.runtime.register(new OperationDef("ldapSearchEntries", LdapSearchOperation::new));
        this.scriptNames = new Stack();
        // The bottom entry gives lookup a caller name even for top-level calls.
        this.scriptNames.push(REQUEST_SCRIPT);
        this.input = new ResultItem();
        this.output = new ResultItem();
        this.channel = new ResultItem();
    }

    private RequestContext(RequestContext parent, RequestRuntime runtime, Stack scriptNames, ResultItem input, CallbackHandler callback, ResultItem output)
    {
        this.parent = parent;
        this.runtime = runtime;
        this.scriptNames = scriptNames;
        // A child shares its parent's response stream and channel, but gets a fresh request item
        // and attribute map.
        this.responseStream = parent.responseStream;
        this.channel = parent.channel;
        // Null input or output is replaced by an empty item.
        this.input = input != null ? input : new ResultItem();
        this.output = output != null ? output : new ResultItem();
        this.callback = callback;
    }

    public ResultItem getRequest()
    {
        return this.request;
    }

    public ResultItem getInput()
    {
        return this.input;
    }

    public ResultItem getOutput()
    {
        return this.output;
    }

    public CallbackHandler getCallback()
    {
        return this.callback;
    }

    public ResultItem getChannel()
    {
        return this.channel;
    }

    OperationDef lookup(String name, String caller) throws LdapException
    {
        OperationDef operation = null;
        // A null name fails with the same "not defined" error as an unknown one.
        if (name != null) operation = (OperationDef) this.runtime.operations.get(name);
        if (operation == null) throw new LdapException("rsb:call", "The operation [" + name + "] called from [" + caller + "] is not defined.");
        return operation;
    }

    public void invoke(String name, ResultItem input, CallbackHandler handler, ResultItem output, ResultItem output2) throws LdapException
    {
        run(lookup(name, (String) this.scriptNames.peek()), input, handler, output, output2);
    }

    public void invokeOperation(OperationRef ref, ResultItem input, CallbackHandler handler, ResultItem output, ResultItem output2) throws LdapException
    {
        run(ref.getOperation(), input, handler, output, output2);
    }

    /**
     * Starts the call on its own thread, with its own frame stack. The name is checked before the
     * thread starts; an error inside the operation ends the thread with an unchecked exception.
     */
    public void invokeAsync(String name, ResultItem input, Callback callback, ResultItem output, ResultItem output2) throws LdapException
    {
        // Looked up before the thread starts, so an unknown name throws in the caller.
        OperationDef operation = lookup(name, (String) this.scriptNames.peek());
        Stack names = new Stack();
        // A copy, so pushes and pops on the new thread leave this stack alone.
        names.addAll(this.scriptNames);
        // The runtime shares the registry but gets its own frame stack.
        RequestContext fork = new RequestContext(this, new RequestRuntime(this.runtime), names, null, null, null);
        CallbackHandler handler = new CallbackAdapter(callback);
        Thread thread = new Thread(() ->
        {
            try
            {
                fork.run(operation, input, handler, output, output2);
            }
            catch (LdapException e)
            {
                // The error goes to the thread's uncaught-exception handling; the caller of
                // invokeAsync is not told.
                throw new IllegalStateException(e.getCode() + ": " + e.getMessage(), e);
            }
        }, "callasync " + name);
        thread.start();
    }

    /**
     * Runs the call and returns the items it pushed, as copies.
     */
    public Vector execute(InvocationRequest r, ResultItem input, ResultItem output, ResultItem output2) throws LdapException
    {
        Vector results = new Vector();
        boolean cloneResults = this.runtime.cloneResults;
        // Copying stays on for nested calls too. The previous setting is restored even when the
        // call throws.
        this.runtime.cloneResults = true;
        try
        {
            // Items are collected in the order they are pushed.
            run(r.resolve(), input, (ctx, item) -> results.add(item), output, output2);
        }
        finally
        {
            this.runtime.cloneResults = cloneResults;
        }
        return results;
    }

    /**
     * Each pushed item is copied into the given output items before the handler sees it.
     */
    private void run(OperationDef operation, ResultItem input, CallbackHandler handler, ResultItem output, ResultItem output2) throws LdapException
    {
        CallbackHandler delivery = (ctx, item) ->
        {
            // The outputs are updated before the handler sees the item.
            if (output != null) output.copyFrom(item, false);
            if (output2 != null) output2.copyFrom(item, false);
            if (handler != null) handler.onResult(ctx, item);
        };
        RequestContext child = new RequestContext(this, this.runtime, this.scriptNames, input, delivery, output);
        // Both stacks are pushed before the command runs and popped in reverse order in finally,
        // so they stay balanced when it throws.
        this.runtime.frames.push(new OperationFrame(operation));
        this.scriptNames.push(operation.getName());
        try
        {
            operation.newCommand().execute(new CallBuilder(child));
        }
        finally
        {
            this.scriptNames.pop();
            this.runtime.frames.pop();
        }
    }

    public Object getAttribute(String name)
    {
        return this.attributes.get(name);
    }

    /**
     * Looks in this context, then in the contexts that called it.
     */
    public Object resolveAttribute(String name) throws LdapException
    {
        for (RequestContext ctx = this; ctx != null; ctx = ctx.parent)
        {
            // containsKey lets a null set on a nearer context win over a value set further up.
            if (ctx.attributes.containsKey(name)) return ctx.attributes.get(name);
        }
        throw new LdapException("rsb:context", "The context attribute [" + name + "] is not set.");
    }

    public void setAttribute(String name, Object value)
    {
        this.attributes.put(name, value);
    }
}
