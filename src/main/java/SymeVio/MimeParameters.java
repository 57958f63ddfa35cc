package SymeVio;

import java.util.Vector;

/**
 * The name=value parameters of a MIME header value, such as boundary and micalg.
 */
final class MimeParameters {
    private MimeParameters() {
    }

    /** Splits "a=1; b=\"x;y\"" at the semicolons outside quotes into MimeHeaders, quotes removed. */
    static Vector parse(String text) {
        Vector parameters = new Vector();
        boolean quoted = false;
        int start = 0;
        // The loop runs one past the end so the last parameter, which has no trailing semicolon,
        // is still taken.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || (text.charAt(i) == ';' && !quoted)) {
                String parameter = text.substring(start, i);
                int equals = parameter.indexOf('=');
                // Parts with no name before '=' are dropped, including the empty part after a
                // trailing semicolon.
                if (equals > 0) {
                    String value = parameter.substring(equals + 1).trim();
                    // Quotes are removed only when they wrap the whole value; inner quotes stay.
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    parameters.add(new MimeHeader(parameter.substring(0, equals).trim(), value));
                }
                start = i + 1;
            } else if (text.charAt(i) == '"') {
                // A semicolon inside quotes stays part of the value; an unclosed quote keeps the
                // rest of the text in one parameter.
                quoted = !quoted;
            }
        }
        return parameters;
    }

    /** The value of the named parameter, or "" if there is none. */
    static String get(Vector parameters, String name) {
        // When a name repeats, the first one wins.
        for (Object parameter : parameters) {
            if (((MimeHeader) parameter).isNamed(name)) {
                return ((MimeHeader) parameter).getValue();
            }
        }
        return "";
    }
}
