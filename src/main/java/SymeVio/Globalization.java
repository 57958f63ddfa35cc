package SymeVio;

import java.util.Locale;

/**
 * The language of the driver's messages.
 */
public final class Globalization {
    private static Locale locale = Locale.ENGLISH;

    private Globalization() {
    }

    public static void setLanguage(String language) {
        locale = Locale.forLanguageTag(language);
    }

    public static Locale getLocale() {
        return locale;
    }
}
