package SymeVio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression over key and certificate text, and the reader of its matches that match() returns.
 */
public class PemBlockReader {
    private final Pattern pattern;
    private Matcher matcher;

    public PemBlockReader(String regex) {
        pattern = Pattern.compile(regex);
    }

    private PemBlockReader(Pattern pattern, String text) {
        this.pattern = pattern;
        matcher = pattern.matcher(text);
    }

    /**
     * Each text gets its own reader over the shared compiled pattern, so readers do not disturb
     * one another.
     */
    public PemBlockReader match(String text) {
        return new PemBlockReader(pattern, text);
    }

    /** Finds the first match. */
    public boolean find() {
        // find(0) resets the matcher, so it starts over even after findNext.
        return matcher.find(0);
    }

    /**
     * Continues after the previous match; false when none is left.
     */
    public boolean findNext() {
        return matcher.find();
    }

    public String group(int group) {
        return matcher.group(group);
    }
}
