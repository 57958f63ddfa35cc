package SymeVio;

/**
 * An encrypted private key of a PKCS#12 store, with its attributes.
 */
public class KeyEntry {
    /**
     * The attributes carried with the shrouded key in the store.
     */
    public String localKeyId;
    public String friendlyName;
    public ShroudedKeyBag shroudedKey;
}
