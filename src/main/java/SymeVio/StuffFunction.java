/*
 * Implements STUFF(text, start, length, replacement): it replaces length characters of text,
 * counting from a 1-based start, with the replacement.
 */
package SymeVio;

import java.sql.Types;

public class StuffFunction extends SqlFunction {
    public StuffFunction() {
        super("STUFF", Types.VARCHAR, 4, 4);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        this.checkArguments(args);
        if (args[0] == null) {
            return null;
        } else {
            String text = Convert.asString(args[0], null);
            String replacement = Convert.asString(args[3], "");

            int start;
            try {
                start = Convert.asInt(args[1], 0) - 1;
            } catch (Exception e) {
                throw ErrorFactory.create("Function", ErrorFactory.localize("You must specify an integer for the start position."), new Object[0]);
            }

            int length;
            try {
                length = Convert.asInt(args[2], 0);
            } catch (Exception e) {
                throw ErrorFactory.create("Function", ErrorFactory.localize("You must specify an integer for the length."), new Object[0]);
            }

            // For STUFF('abcdef', 2, 3, 'XY'), start is 1, so the result is 'a' + 'XY' + 'ef' =
            // 'aXYef'. The result is null when start is outside the text or length is negative,
            // and a length past the end drops the rest of the text.
            return start >= 0 && start < text.length() && length >= 0 ? text.substring(0, start) + replacement + text.substring(Math.min(text.length(), start + length)) : null;
        }
    }
}
