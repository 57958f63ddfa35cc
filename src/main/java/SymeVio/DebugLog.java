package SymeVio;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug output of the query engine, through java.util.logging at level FINE.
 */
public final class DebugLog {
    private static final Logger LOG = Logger.getLogger("SymeVio.engine");

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return LOG.isLoggable(Level.FINE);
    }

    public static void write(String message) {
        LOG.fine(message);
    }
}
