/*
 * Exposes a request context to scripted callers by wrapping the context's request, input and
 * output items and forwarding calls to other operations back into that context. The request and
 * output wrappers are marked with setTyped, and every output passed to a call must carry that
 * mark; the input wrapper is not marked. Synchronous calls, by name or by OperationRef, funnel
 * into invokeWithItem, invokeWithCallback, invokeWithOutput or invokeWithOutputs. These replace
 * null items with empty ones, check them, and call invoke or invokeOperation. Asynchronous calls
 * go through callAsyncWithOutputs, queries through invokeRequest, and push hands the request item
 * to the context callback before resetting it.
 */
package SymeVio;

import java.util.Vector;

/**
 * CallBuilder makes calls to operations on behalf of a request context.
 * This class hides the details of the request processing.
 */
public class CallBuilder implements CallApi
{
    /**
     * The context's callback; push refuses to run when it is null.
     */
    private CallbackHandler callback = null;
    private RequestContext context = null;    
    /**
     * Not marked with setTyped, unlike the request and output wrappers; the getInputValue methods
     * read from it.
     */
    private ItemWrapper inputItem = null;
    /**
     * Besides being returned by getOutputItem, its item is passed to every query as the second
     * output.
     */
    private ItemWrapper outputItem = null;
    /**
     * Fields set through setField, setRequestField and insertRequestField collect here until push
     * sends them and resets the item.
     */
    private ItemWrapper requestItem = null;
    
    private static final String OPERATION_REQUIRED_MESSAGE = "The operation must be specified.";

    /**
     * A wrapper is built only for each item the context actually returns, so any of the three
     * wrappers may stay null.
     */
    public CallBuilder(RequestContext ctx)
    {
        this.context = ctx;        
        ResultItem request = ctx.getRequest();
        if (request != null)
        {
            this.requestItem = new ItemWrapper(request);
            // Marking the request typed lets it pass the output checks when it is handed to
            // another call as an output.
            this.requestItem.setTyped(true); 
        }
        ResultItem requestInput = ctx.getInput();
        if (requestInput != null)
        {
            this.inputItem = new ItemWrapper(requestInput);
        }
        ResultItem output = ctx.getOutput();
        if (output != null)
        { 
            this.outputItem = new ItemWrapper(output);         
            this.outputItem.setTyped(true);
        }            
        this.callback = ctx.getCallback();
    } 

    /**
     * Request and output must be non-null, because both are marked typed here; this marks the
     * caller's own wrapper objects. Input may be null.
     */
    public CallBuilder(RequestContext ctx, ItemWrapper input, ItemWrapper request, ItemWrapper output, CallbackHandler callback)
    {
        this.context = ctx;        
        this.requestItem = request;
        this.requestItem.setTyped(true);
        this.inputItem = input;
        this.outputItem = output;
        this.outputItem.setTyped(true);
        this.callback = callback;
    }     
    
    public void setField(String name, String value) throws LdapException
    {
        // Uses addValue, whereas setRequestField uses setValue on the same item.
        this.requestItem.addValue(name, value);
    }
    
    @Override
    public void call(String procedureId) throws LdapException 
    { 
        if (procedureId == null) throw new LdapException("rsb:call", OPERATION_REQUIRED_MESSAGE );
        // Null input, callback and outputs are left for the context to handle.
        this.context.invoke(procedureId, null, null, null, null);    
    }

    @Override
    public void callOperation(OperationRef procedureGuid) throws LdapException 
    { 
        if (procedureGuid == null) throw new LdapException("rsb:call", OPERATION_REQUIRED_MESSAGE );
        this.context.invokeOperation(procedureGuid, null, null, null, null);    
    }
       
    @Override
    public void callAsync(String procedureId) throws LdapException 
    { 
        // Every argument except the name is null; a null name is rejected there with the
        // "rsb:callasync" code.
        callAsyncWithOutputs(procedureId, null, null, null, null);
    }
       
    @Override
    public void callOperationWithInput(OperationRef procedureGuid, DnParameters input) throws LdapException
    {
        this.invokeWithItem(null, procedureGuid, input);
    }

    @Override
    public void callWithInput(String procedureId, DnParameters input) throws LdapException  
    {
        this.invokeWithItem(procedureId, null, input);
    }    
    
    /**
     * When both a name and a reference are given, the name wins. A null input becomes a fresh
     * empty item. Any DnParameters other than an ItemWrapper is rejected, since only a wrapper
     * yields the ResultItem the context needs. No callback or outputs are passed.
     */
    public void invokeWithItem(String procedureId, OperationRef procedureGuid, DnParameters input) throws LdapException  
    {
        ItemWrapper myInput = null;
        if (procedureId == null && procedureGuid == null) throw new LdapException("rsb:call", OPERATION_REQUIRED_MESSAGE );
        if (input == null) 
        {
            myInput = new ItemWrapper(new ResultItem());
        }
        else
        {
            if (input instanceof ItemWrapper) 
            {
                myInput = (ItemWrapper) input;  
            }
            else
            {
                throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
            }
        }
        if (procedureId != null)
        {
            this.context.invoke(procedureId, myInput.getItem(), null, null, null);
        }
        else
        {   
            this.context.invokeOperation(procedureGuid, myInput.getItem(), null, null, null);
        }
    }

    @Override
    public void callAsyncWithInput(String procedureId, DnParameters input) throws LdapException 
    {
        callAsyncWithOutputs(procedureId, input, null, null, null);
    } 

    @Override
    public void callWithCallback(String procedureId, DnParameters input, Callback callback) throws LdapException 
    {
        this.invokeWithCallback(procedureId, null, input, callback);
    }  
    
    @Override
    public void callOperationWithCallback(OperationRef procedureGuid, DnParameters input, Callback callback) throws LdapException 
    {
        this.invokeWithCallback(null, procedureGuid, input, callback);
    }   
    
    /**
     * Handles input like invokeWithItem, but also adapts the Callback to the context's
     * CallbackHandler type with a new adapter on each call.
     */
    public void invokeWithCallback(String procedureId, OperationRef procedureGuid, DnParameters input, Callback callback) throws LdapException 
    {
        ItemWrapper myInput = null;
        if (procedureId == null && procedureGuid == null) throw new LdapException("rsb:call", OPERATION_REQUIRED_MESSAGE );
        if (input == null) 
        {
            myInput = new ItemWrapper(new ResultItem());
        }
        else
        {
            if (input instanceof ItemWrapper) 
            {
                myInput = (ItemWrapper) input;  
            }
            else
            {
                throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
            }
        }
        CallbackHandler myCallback = new CallbackAdapter(callback);
        if (procedureId != null)
        {
            this.context.invoke(procedureId, myInput.getItem(), myCallback, null, null);
        }
        else
        {   
            this.context.invokeOperation(procedureGuid, myInput.getItem(), myCallback, null, null);
        }
    }
    
    @Override
    public void callAsyncWithCallback(String procedureId, DnParameters input, Callback callback) throws LdapException 
    {
        callAsyncWithOutputs(procedureId, input, callback, null, null);        
    } 

    @Override
    public void callWithOutput(String procedureId, DnParameters input, Callback callback, DnParameters output) throws LdapException 
    {
        this.invokeWithOutput(procedureId, null, input, callback, output);
    } 

    @Override
    public void callOperationWithOutput(OperationRef procedureGuid, DnParameters input, Callback callback, DnParameters output) throws LdapException 
    {
        this.invokeWithOutput(null, procedureGuid, input, callback, output);
    }     
      
    /**
     * Missing input or output items are created fresh, and the new output is marked typed so it
     * passes the check below. An output supplied by the caller must already be typed: an item from
     * newItem() is accepted, while a wrapper never marked with setTyped throws.
     */
    public void invokeWithOutput(String procedureId, OperationRef procedureGuid, DnParameters input, Callback callback, DnParameters output) throws LdapException 
    {
        ItemWrapper myInput = null;
        ItemWrapper myOutput = null;
        if (procedureId == null && procedureGuid == null) throw new LdapException("rsb:call", OPERATION_REQUIRED_MESSAGE );
        if (input == null) 
        {
            input = new ItemWrapper(new ResultItem());
        }
        if (output == null) 
        {
            output = new ItemWrapper(new ResultItem());   
            ((ItemWrapper) output).setTyped(true);
        }
        
        if (input instanceof ItemWrapper) 
        {
            myInput = (ItemWrapper) input; 
            if (output instanceof ItemWrapper) 
            {
                myOutput = (ItemWrapper) output;
                if (!myOutput.isTyped()) throw new LdapException("rsb:call", "Input item cannot be used as an output item for another operation.");
            }
            else
            {
                throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
            }
        }
        else
        {
            throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
        }          
        
        CallbackHandler myCallback = new CallbackAdapter(callback);
        if (procedureId != null)
        {
            this.context.invoke(procedureId, myInput.getItem(), myCallback, myOutput.getItem(), null);
        }
        else
        {   
            this.context.invokeOperation(procedureGuid, myInput.getItem(), myCallback, myOutput.getItem(), null);
        }
    }
    
    @Override
    public void callAsyncWithOutput(String procedureId, DnParameters input, Callback callback, DnParameters output) throws LdapException 
    {
        callAsyncWithOutputs(procedureId, input, callback, output, null);           
    } 
    
    @Override
    public void callWithOutputs(String procedureId, DnParameters input, Callback callback, DnParameters output, DnParameters output2) throws LdapException 
    {
        this.invokeWithOutputs(procedureId, null, input, callback, output, output2);
    } 
    
    /**
     * The OperationRef counterpart of callWithOutputs.
     */
    public void invokeOnRequest(OperationRef procedureGuid, DnParameters input, Callback callback, DnParameters output, DnParameters output2) throws LdapException 
    {
        this.invokeWithOutputs(null, procedureGuid, input, callback, output, output2);
    } 
      
    /**
     * Works like invokeWithOutput, but checks and passes two output items.
     */
    public void invokeWithOutputs(String procedureId, OperationRef procedureGuid, DnParameters input, Callback callback, DnParameters output, DnParameters output2) throws LdapException 
    {
        ItemWrapper myInput = null;
        ItemWrapper myOutput = null;
        ItemWrapper myOutput2 = null;
        if (procedureId == null && procedureGuid == null) throw new LdapException("rsb:call", OPERATION_REQUIRED_MESSAGE );
        if (input == null) 
        {
            input = new ItemWrapper(new ResultItem());
        }
        // Fresh outputs are marked typed so they pass the checks that follow; a fresh input is
        // left unmarked because inputs are never checked for it.
        if (output == null) 
        {
            output = new ItemWrapper(new ResultItem());   
            ((ItemWrapper) output).setTyped(true);
        }
        if (output2 == null) 
        {
            output2 = new ItemWrapper(new ResultItem()); 
            ((ItemWrapper) output2).setTyped(true);
        }
        
        if (input instanceof ItemWrapper) 
        {
            myInput = (ItemWrapper) input; 
            if (output instanceof ItemWrapper) 
            {
                myOutput = (ItemWrapper) output;
                if (output2 instanceof ItemWrapper) 
                {
                    myOutput2 = (ItemWrapper) output2; 
                    // Both typed checks run only after all three items are known to be wrappers,
                    // so a non-wrapper argument is reported before an untyped output.
                    if (!myOutput.isTyped()) throw new LdapException("rsb:call", "Input item cannot be used as an output item for another operation.");
                    if (!myOutput2.isTyped()) throw new LdapException("rsb:call", "Input item cannot be used as an output item for another operation.");
                }
                else
                {
                    throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
                }                  
            }
            else
            {
                throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
            }
        }
        else
        {
            throw new LdapException("rsb:call", "The input item used with the call is not a valid FeedHub item.");
        }          
        
        CallbackHandler myCallback = new CallbackAdapter(callback);
        if (procedureId != null)
        {
            this.context.invoke(procedureId, myInput.getItem(), myCallback, myOutput.getItem(), myOutput2.getItem());  
        }
        else
        {   
            this.context.invokeOperation(procedureGuid, myInput.getItem(), myCallback, myOutput.getItem(), myOutput2.getItem());
        }
    }

    /**
     * Unlike the synchronous variants, null items are passed on as null instead of being replaced,
     * and the Callback reaches the context without an adapter. Only a procedure name is accepted.
     * Items are cast without an instanceof check, so a non-wrapper argument fails with
     * ClassCastException.
     */
    @Override
    public void callAsyncWithOutputs(String procedureId, DnParameters input, Callback callback, DnParameters output, DnParameters output2) throws LdapException 
    {
        if (procedureId == null) throw new LdapException("rsb:callasync", OPERATION_REQUIRED_MESSAGE );
        ResultItem inputItem = null;
        ResultItem outputItem = null;
        ResultItem output2Item = null;
        if (input != null)  
        {
            inputItem = ((ItemWrapper)input).getItem();
        }
        if (output != null)  
        {
            outputItem = ((ItemWrapper)output).getItem();
        }          
        if (output2 != null) 
        {
            output2Item = ((ItemWrapper)output2).getItem();
        }
        
        // The typed checks run after unwrapping but before invokeAsync, so an untyped output stops
        // the call before anything is started.
        if (output != null && !((ItemWrapper)output).isTyped()) throw new LdapException("rsb:call", "Input item cannot be used as an output item for another operation.");
        if (output2 != null && !((ItemWrapper)output2).isTyped()) throw new LdapException("rsb:call", "Input item cannot be used as an output item for another operation.");        
        this.context.invokeAsync(procedureId, inputItem, callback, outputItem, output2Item);        
    }  
    
    @Override
    public void removeField(String name) throws LdapException 
    {
        this.requestItem.remove(name);        
    } 

    @Override
    public DnParameters newItem()
    {
      ResultItem item = new ResultItem();
      ItemWrapper result = new ItemWrapper(item);
      // Marked typed so the new item can be passed as a call output.
      result.setTyped(true);
      return result;

    }

    public DnParameters createItem(DnParameters[] items) throws LdapException 
    {
        ResultItem item = new ResultItem();
        if (items != null)
        {
            Vector fields = new Vector();
            for (int i=0; i < items.length; i++)
            {
                if (items[i] != null)
                {
                    fields.add(items[i]);
                }
            }                                    
        }
        ItemWrapper iw = new ItemWrapper(item);
        iw.setTyped(true);
        return iw;
    }    
  
    public RequestContext getContext() 
    {
        return this.context;
    }
    
    @Override
    public DnParameters[] query(String procedureId, DnParameters input) throws LdapException 
    {        
        // The script name is read from the top of the context's scriptNames stack without removing
        // it.
        InvocationRequest r = new InvocationRequest(this.context, (String) this.context.scriptNames.peek(), procedureId);
        return invokeRequest(r, input, null);
    }   
    
    @Override
    public DnParameters[] queryWithOutput(String procedureId, DnParameters input, DnParameters output) throws LdapException 
    {        
        InvocationRequest r = new InvocationRequest(this.context, (String) this.context.scriptNames.peek(), procedureId);
        return this.invokeRequest(r, input, output);
    }   
    
    @Override
    public String getInputValue(String fieldName) throws LdapException
    {
         return this.inputItem.getValue(fieldName);   
    }
    
    @Override
    public String getInputValueAt(String fieldName, int index) throws LdapException
    {
        return this.inputItem.getValueAt(fieldName,index);
    }
    
    @Override
    public int getInputValueCount(String fieldName) throws LdapException 
    {
        return this.inputItem.getValueCount(fieldName);
    }
    
    @Override
    public DnParameters getInputItem()
    {        
        return this.inputItem;
    }
    
    @Override
    public DnParameters getOutputItem()
    {        
        return this.outputItem;
    }
    
    @Override
    public DnParameters getRequestItem()
    {        
        return this.requestItem;
    }
    
    @Override
    public String resolveValue(String name) throws LdapException
    {
        // A null name returns null without evaluating anything.
        if (name == null) return null;
        return FeedUtils.evaluate(this.context, name);
    }
    
    @Override
    public void push() throws LdapException 
    {
       if (this.callback == null) throw new LdapException("rsb:push", "Callback can't be null.");
       try
       {
           // Without cloning, the callback receives the same request item that the finally block
           // then passes to removeField; cloneResults decides whether it gets a separate copy
           // instead.
           ResultItem result = this.requestItem.getItem();  
           if (this.context.runtime.cloneResults) 
           {
               result = ResultItem.copy(result, true);
           }
           this.callback.onResult(this.context, result);
       }
       finally
       {
           // Being in finally, the reset with "*" happens even when onResult throws.
           removeField("*");
       }
    }

    @Override
    public void pushMessage(String title, String description) throws LdapException 
    {
        // Both fields are set with setValue, so they replace earlier values before push sends the
        // item.
        this.requestItem.setValue("rss:title",title);        
        this.requestItem.setValue("rss:description",description);    
        this.push();        
    }
 
    @Override
    public void setRequestField(String key, String value) throws LdapException
    {
        this.requestItem.setValue(key,value);
    }

    @Override
    public void insertRequestField(String key, String value, int position) throws LdapException 
    {
        // The position is passed to insertValue unchanged.
        this.requestItem.insertValue(key,value, position);
    }
    
    @Override
    public Object getContextAttribute(String name)  
    {
        return this.context.getAttribute(name);            
    }       

    @Override
    public Object resolveContextAttribute(String key) throws LdapException 
    {
        return this.context.resolveAttribute(key);
    }
  
    @Override
    public void setContextAttribute(String key, Object value)  throws LdapException
    {
        this.context.setAttribute(key, value);
    }

    @Override
    public DnParameters[] queryOperation(OperationRef procedureGuid, DnParameters input) throws LdapException 
    {
        InvocationRequest r = new InvocationRequest(this.context, (String) this.context.scriptNames.peek(), procedureGuid);
        return this.invokeRequest(r, input, null);
    }

    @Override
    public DnParameters[] queryOperationWithOutput(OperationRef procedureGuid, DnParameters input, DnParameters output) throws LdapException 
    {
        InvocationRequest r = new InvocationRequest(this.context, (String) this.context.scriptNames.peek(), procedureGuid);
        return this.invokeRequest(r, input, output);
    }   
    
    /**
     * The caller's input and output are unwrapped, and the builder's own output item is always
     * added as the second output. Each returned ResultItem gets a new ItemWrapper without
     * setTyped, in the same order: three results give an array of three wrappers, and no results
     * give an empty array.
     */
    private DnParameters[] invokeRequest(InvocationRequest r, DnParameters input, DnParameters output) throws LdapException 
    {
        ResultItem in = null;
        if (input != null) in = ((ItemWrapper)input).getItem();
        ResultItem out = null;
        if (output != null) out = ((ItemWrapper)output).getItem();
        ResultItem out2 = null;
        if (this.outputItem != null) out2 = this.outputItem.getItem();
        
        Vector results = this.context.execute(r, in, out, out2);
        DnParameters[] outputs = new DnParameters[results.size()];
        for (int i=0; i  < results.size(); i++)
        {
            outputs[i] = new ItemWrapper((ResultItem) results.get(i));
        } 
        return outputs;
    }    
    
    /**
     * Returns a DeferredCall bound to this builder and to the given reference and input.
     */
    @Override
    public DeferredResult deferOperation(OperationRef procedureGuid, DnParameters input) throws LdapException 
    {
        return new DeferredCall(this, procedureGuid, input);        
    }  

    @Override
    public DeferredResult defer(String procedureId, DnParameters input) throws LdapException 
    {
        return new DeferredCall(this, procedureId, input); 
    }     
}
