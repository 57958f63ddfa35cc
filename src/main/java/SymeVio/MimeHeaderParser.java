/*
 * Appends a MimeHeader to the caller's vector for each "name: value" line of the text, joining
 * indented continuation lines onto the header above them.
 */
package SymeVio;

import java.util.Vector;

/**
 * Splits MIME header text into MimeHeaders, unfolding continuation lines.
 */
final class MimeHeaderParser {
    private MimeHeaderParser() {
    }

    static void parse(Vector headers, String text) {
        MimeHeader last = null;
        for (String line : text.split("\r?\n")) {
            if (last != null && !line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                last.appendFolded(line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            // A line with no colon, or with a colon at index 0, is dropped and clears last, so
            // indented lines after it are not joined to an earlier header.
            last = colon > 0 ? new MimeHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()) : null;
            if (last != null) {
                headers.add(last);
            }
        }
    }
}
