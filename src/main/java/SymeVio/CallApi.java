/*
 * Declares what a running operation can do on its request. It can call other operations by String
 * id or by OperationRef, with optional input DnParameters, a Callback for the items they push, and
 * one or two output items. It can also query or defer them, read named input values, push results
 * and messages, and read or change request fields and context attributes. Every call, query and
 * defer method declares LdapException.
 */
package SymeVio;

/**
 * The calls an operation makes on its request: read inputs, push results and run other operations.
 */
public interface CallApi
{
    void call(String procedureId) throws LdapException;

    /**
     * Each call method taking a String id has a counterpart taking an OperationRef, with the same
     * remaining parameters.
     */
    void callOperation(OperationRef procedureGuid) throws LdapException;

    void callAsync(String procedureId) throws LdapException;

    void callWithInput(String procedureId, DnParameters input) throws LdapException;

    void callOperationWithInput(OperationRef procedureGuid, DnParameters input) throws LdapException;

    void callAsyncWithInput(String procedureId, DnParameters input) throws LdapException;

    void callWithCallback(String procedureId, DnParameters input, Callback callback) throws LdapException;

    void callOperationWithCallback(OperationRef procedureGuid, DnParameters input, Callback callback) throws LdapException;

    void callAsyncWithCallback(String procedureId, DnParameters input, Callback callback) throws LdapException;

    void callWithOutput(String procedureId, DnParameters input, Callback callback, DnParameters output) throws LdapException;

    void callOperationWithOutput(OperationRef procedureGuid, DnParameters input, Callback callback, DnParameters output) throws LdapException;

    void callAsyncWithOutput(String procedureId, DnParameters input, Callback callback, DnParameters output) throws LdapException;

    void callWithOutputs(String procedureId, DnParameters input, Callback callback, DnParameters output, DnParameters output2) throws LdapException;

    void callAsyncWithOutputs(String procedureId, DnParameters input, Callback callback, DnParameters output, DnParameters output2) throws LdapException;

    /**
     * Query forms return the resulting items as an array instead of passing them to a Callback.
     */
    DnParameters[] query(String procedureId, DnParameters input) throws LdapException;

    DnParameters[] queryWithOutput(String procedureId, DnParameters input, DnParameters output) throws LdapException;

    DnParameters[] queryOperation(OperationRef procedureGuid, DnParameters input) throws LdapException;

    DnParameters[] queryOperationWithOutput(OperationRef procedureGuid, DnParameters input, DnParameters output) throws LdapException;

    /**
     * Returns a DeferredResult handle instead of items.
     */
    DeferredResult defer(String procedureId, DnParameters input) throws LdapException;

    DeferredResult deferOperation(OperationRef procedureGuid, DnParameters input) throws LdapException;

    String getInputValue(String name) throws LdapException;

    /**
     * Reads one of several values stored under the same name; getInputValueCount gives how many
     * there are.
     */
    String getInputValueAt(String name, int index) throws LdapException;

    int getInputValueCount(String name) throws LdapException;

    DnParameters newItem();

    DnParameters getInputItem();

    DnParameters getOutputItem();

    DnParameters getRequestItem();

    /**
     * Takes a name, like getInputValue, but may throw when it cannot be resolved.
     */
    String resolveValue(String name) throws LdapException;

    void push() throws LdapException;

    void pushMessage(String title, String description) throws LdapException;

    void removeField(String name) throws LdapException;

    void setRequestField(String key, String value) throws LdapException;

    void insertRequestField(String key, String value, int position) throws LdapException;

    Object getContextAttribute(String name);

    /**
     * Unlike getContextAttribute, this declares LdapException.
     */
    Object resolveContextAttribute(String key) throws LdapException;

    void setContextAttribute(String key, Object value) throws LdapException;
}
