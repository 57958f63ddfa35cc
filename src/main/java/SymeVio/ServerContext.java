package SymeVio;

/**
 * The serving host's side of the current thread's request. A host that serves requests installs
 * its error reporter here; without one there is none.
 */
public final class ServerContext
{
    /**
     * Each thread sees only the reporter it set itself; a thread that never set one gets null.
     */
    private static final ThreadLocal<ErrorReporter> reporter = new ThreadLocal<ErrorReporter>();

    private ServerContext()
    {
    }

    public static ErrorReporter getErrorReporter()
    {
        return reporter.get();
    }

    public static void setErrorReporter(ErrorReporter errorReporter)
    {
        reporter.set(errorReporter);
    }
}
