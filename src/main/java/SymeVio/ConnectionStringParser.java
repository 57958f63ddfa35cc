/*
 * Splits the string in one left-to-right pass. Each step finds the next '=' and ';' from pos,
 * reads one key and its value, and moves pos past the following ';'. For example, a=1;b='x;y'
 * gives a=1 and b=x;y.
 */
package SymeVio;

import java.util.Hashtable;

/**
 * Reads a connection string of the form Key=Value;Key=Value. A value runs to the next ';' and
 * may hold '='; a value in single or double quotes may also hold ';'.
 */
public final class ConnectionStringParser {
    private ConnectionStringParser() {
    }

    public static Hashtable<String, String> parse(String text) throws LdapException {
        Hashtable<String, String> result = new Hashtable<String, String>();
        int pos = 0;
        while (pos < text.length()) {
            int eq = text.indexOf('=', pos);
            int semi = text.indexOf(';', pos);
            // This segment has no '=' before its ';' or before the end. That is allowed only when
            // the segment is blank, as in "a=1;;" or a trailing ';'.
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                String part = (semi < 0 ? text.substring(pos) : text.substring(pos, semi)).trim();
                if (part.length() > 0) {
                    throw new LdapException("connection", "Malformed connection string: [" + part + "] has no value.");
                }
                pos = semi < 0 ? text.length() : semi + 1;
                continue;
            }
            String key = text.substring(pos, eq).trim();
            if (key.length() == 0) {
                throw new LdapException("connection", "Malformed connection string: a value has no name.");
            }
            int start = eq + 1;
            while (start < text.length() && text.charAt(start) == ' ') start++;
            String value;
            if (start < text.length() && (text.charAt(start) == '"' || text.charAt(start) == '\'')) {
                char quote = text.charAt(start);
                int close = text.indexOf(quote, start + 1);
                if (close < 0) {
                    throw new LdapException("connection", "Malformed connection string: the value of [" + key + "] has no closing quote.");
                }
                value = text.substring(start + 1, close);
                // Any text between the closing quote and the next ';' is dropped.
                semi = text.indexOf(';', close);
            } else {
                semi = text.indexOf(';', start);
                value = semi < 0 ? text.substring(start) : text.substring(start, semi);
            }
            // The key keeps its case. A repeated key replaces the earlier value.
            result.put(key, value);
            pos = semi < 0 ? text.length() : semi + 1;
        }
        return result;
    }
}
