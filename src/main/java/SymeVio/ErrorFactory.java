package SymeVio;

import java.text.MessageFormat;

/**
 * Builds coded errors whose messages take {0}-style arguments.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static LdapException create(String code, String message, Object... args) {
        if (args != null && args.length > 0) {
            message = new MessageFormat(message, Globalization.getLocale()).format(args);
        }
        return new LdapException(code, message);
    }

    /**
     * A numbered error of the command layer; the number is its code.
     */
    public static LdapException create(int code) {
        String message = code == 450 ? "The command cannot be executed in offline mode." : "Command error " + code + ".";
        return new LdapException(String.valueOf(code), localize(message));
    }

    /**
     * Messages ship in English only, so the text is returned as given.
     */
    public static String localize(String message) {
        return message;
    }
}
