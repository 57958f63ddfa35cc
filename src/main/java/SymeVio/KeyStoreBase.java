package SymeVio;

/**
 * The base of the certificate stores and the signature verifier: shared byte constants.
 */
public class KeyStoreBase {
    /**
     * One shared empty array in place of new zero-length allocations.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** The blank line that ends a MIME header block. */
    public static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};
    public static final byte[] LINE_END = {'\r', '\n'};
    /**
     * For data whose lines end with LF alone.
     */
    public static final byte[] BARE_LINE_END = {'\n'};

    /** The object that owns this store. */
    protected final Object owner;

    public KeyStoreBase(Object owner) {
        this.owner = owner;
    }
}
