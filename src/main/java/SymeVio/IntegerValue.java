package SymeVio;

/**
 * A small ASN.1 INTEGER held as an int.
 */
public class IntegerValue {
    /**
     * Public and mutable; the constructor stores the value as given, with no range check.
     */
    public int value;

    public IntegerValue(int value) {
        this.value = value;
    }
}
