package SymeVio;

/**
 * The text of a name, read one character at a time by NameParser.
 */
public class NameSource {
    private final String text;
    private int position;

    public NameSource(String text) {
        // A null text reads as an empty name, which NameParser rejects.
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public boolean atEnd() {
        return position >= text.length();
    }

    /**
     * Callers check atEnd first; peek and next throw past the end.
     */
    public char peek() {
        return text.charAt(position);
    }

    public char next() {
        return text.charAt(position++);
    }
}
