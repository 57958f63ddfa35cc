package SymeVio;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * The current system date and time in a standard specifier (d, D, f, F, g, G, r, R, s, t, T, file)
 * or a custom date pattern.
 */
public final class SystemDate {
    private static final SystemDate instance = new SystemDate();

    // 100-ns ticks from 1601-01-01 to 1970-01-01, the Windows file time of the Unix epoch
    private static final long FILE_TIME_EPOCH = 116444736000000000L;

    /**
     * The US locale keeps day and month names in English, and the zone is fixed to UTC whatever
     * the host zone is.
     */
    private static final DateTimeFormatter RFC1123 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private SystemDate() {
    }

    public static SystemDate getInstance() {
        return instance;
    }

    /**
     * A null or blank format gives the general date/long time form (G).
     */
    public String formatNow(String format) throws LdapException {
        Date now = new Date();
        // The format is trimmed, and specifiers are case-sensitive, so d and D give different
        // forms; only r and R are the same.
        String spec = format == null || format.trim().isEmpty() ? "G" : format.trim();
        switch (spec) {
            // Milliseconds times 10000 give 100-ns ticks, so the Unix epoch itself gives
            // 116444736000000000.
            case "file": return String.valueOf(now.getTime() * 10000 + FILE_TIME_EPOCH);
            case "r":
            case "R": return RFC1123.format(now.toInstant());
            case "s": return DateFormatter.format(now, "yyyy-MM-dd'T'HH:mm:ss");
            case "d": return local(now, DateFormat.getDateInstance(DateFormat.SHORT));
            case "D": return local(now, DateFormat.getDateInstance(DateFormat.FULL));
            case "f": return local(now, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT));
            case "F": return local(now, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM));
            case "g": return local(now, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
            case "G": return local(now, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM));
            case "t": return local(now, DateFormat.getTimeInstance(DateFormat.SHORT));
            case "T": return local(now, DateFormat.getTimeInstance(DateFormat.MEDIUM));
            default:
                try {
                    return DateFormatter.format(now, spec);
                } catch (IllegalArgumentException e) {
                    throw new LdapException("rsb:date", "Invalid date format [" + spec + "].");
                }
        }
    }

    private static String local(Date now, DateFormat style) {
        // The cast relies on the default-locale DateFormat being a SimpleDateFormat, whose pattern
        // is then applied through DateFormatter.
        return DateFormatter.format(now, ((SimpleDateFormat) style).toPattern());
    }
}
