package SymeVio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates with SimpleDateFormat patterns.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
