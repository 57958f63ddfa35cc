package SymeVio;

/**
 * A literal value of a query, or a '?' parameter once a value is bound to it.
 */
public class ValueHolder {
    private ValueKind kind;
    private Object value;

    public ValueHolder(ValueKind kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public ValueKind getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    public String asString(String def) {
        // def is used only when the value is null, so a holder bound with set(null) yields def.
        return value == null ? def : value.toString();
    }

    /**
     * Binds a parameter value; its kind follows the Java type.
     */
    public void set(Object value) {
        this.value = value;
        // Any type that is neither Number nor Boolean, a Character say, is kept as STRING.
        if (value == null) kind = ValueKind.NULL;
        else if (value instanceof Number) kind = ValueKind.NUMBER;
        else if (value instanceof Boolean) kind = ValueKind.BOOLEAN;
        else kind = ValueKind.STRING;
    }
}
