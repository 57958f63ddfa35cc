package SymeVio;

/**
 * One line of text for an exception and the causes behind it.
 */
public final class ExceptionFormatter
{
    private ExceptionFormatter()
    {
    }

    public static String format(Exception ex)
    {
        StringBuilder text = new StringBuilder();
        for (Throwable t = ex; t != null; t = t.getCause())
        {
            if (text.length() > 0) text.append(" Caused by: ");
            text.append(t.toString());
        }
        return text.toString();
    }
}
