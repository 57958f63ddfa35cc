package SymeVio;

/**
 * An ASN.1 object identifier in dotted form.
 */
public class ObjectId {
    /**
     * The dotted form, which Pkcs8PrivateKeyInfo.encode turns into an identifier.
     */
    public String id;

    public ObjectId(String id) {
        this.id = id;
    }
}
