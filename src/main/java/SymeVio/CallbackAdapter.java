package SymeVio;

/**
 * Hands pushed items to a caller's Callback as DnParameters; with no callback the items are dropped.
 */
public class CallbackAdapter implements CallbackHandler
{
    private Callback callback;

    public CallbackAdapter(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onResult(RequestContext ctx, ResultItem item) throws LdapException
    {
        // The context is not used. With no callback the item is dropped; otherwise it is wrapped
        // to look like DnParameters.
        if (this.callback != null) this.callback.onItem(new ItemWrapper(item));
    }
}
