package SymeVio;

/**
 * A MIME header or header parameter: name and value.
 */
class MimeHeader {
    private final String name;
    private String value;

    MimeHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Names match without regard to case, so Content-Type finds content-type.
     */
    boolean isNamed(String other) {
        return name.equalsIgnoreCase(other);
    }

    String getValue() {
        return value;
    }

    /**
     * A folded line is joined with one space, as unfolding requires.
     */
    void appendFolded(String continuation) {
        value = value + " " + continuation;
    }
}
