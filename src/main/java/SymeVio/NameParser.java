/*
 * Reads a dotted SQL name one character at a time from a NameSource, collecting trimmed parts at
 * each unquoted dot, and returns them right-aligned as server, schema and object.
 */
package SymeVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a dotted SQL name into server, schema and object. Parts may be quoted with [], "" or
 * ``; a doubled closing quote stands for itself.
 */
public final class NameParser {
    private NameParser() {
    }

    /**
     * Returns {server, schema, object}, right-aligned: missing leading levels are null.
     */
    public static String[] parse(NameSource source) throws LdapException {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        while (!source.atEnd()) {
            char c = source.next();
            // Dots inside a quoted run never reach here, because the inner loop consumes them.
            if (c == '.') {
                parts.add(part.toString().trim());
                part.setLength(0);
            } else if (c == '[' || c == '"' || c == '`') {
                char close = c == '[' ? ']' : c;
                while (true) {
                    if (source.atEnd()) {
                        throw ErrorFactory.create("Identifier", ErrorFactory.localize("Missing closing {0} in name [{1}]."),
                                String.valueOf(close), source.getText());
                    }
                    char d = source.next();
                    if (d == close) {
                        // A closing quote followed by another is one literal character, so [a]]b]
                        // gives a]b; a lone closing quote ends the quoted run.
                        if (source.atEnd() || source.peek() != close) break;
                        source.next();
                    }
                    part.append(d);
                }
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString().trim());
        // More than three parts, or any empty part, is rejected, so "a..b", ".b" and "" all fail.
        if (parts.size() > 3 || parts.contains("")) {
            throw ErrorFactory.create("Identifier", ErrorFactory.localize("Invalid name [{0}]."), source.getText());
        }
        String[] result = new String[3];
        for (int i = 0; i < parts.size(); i++) {
            // Two parts, as in "dbo.Users", fill slots 1 and 2, giving {null, dbo, Users}.
            result[3 - parts.size() + i] = parts.get(i);
        }
        return result;
    }
}
