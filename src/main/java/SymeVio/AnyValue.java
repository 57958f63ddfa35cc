package SymeVio;

/**
 * The decoded value of an ASN.1 ANY or explicitly tagged field.
 */
public class AnyValue {
    public final Object value;

    /**
     * Holds whatever decoded object the caller passes, such as an OctetString.
     */
    public AnyValue(Object value) {
        this.value = value;
    }
}
