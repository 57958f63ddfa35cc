package SymeVio;

/**
 * Base of the scalar SQL functions: name, result type (java.sql.Types, or -99 when it follows
 * the argument) and the allowed number of arguments.
 */
public abstract class SqlFunction {
    private final String name;
    private final int resultType;
    private final int minArgs;
    private final int maxArgs;

    protected SqlFunction(String name, int resultType, int minArgs, int maxArgs) {
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getResultType() {
        return resultType;
    }

    public abstract Object evaluate(Object[] args) throws Exception;

    /**
     * Checks the argument count only; null arguments pass.
     */
    protected void checkArguments(Object[] args) throws LdapException {
        // A null array counts as no arguments.
        int count = args == null ? 0 : args.length;
        if (count < minArgs || count > maxArgs) {
            // Example: with min 1 and max 3, four arguments give expected "1 to 3" and count "4".
            // With min equal to max, expected is just that number.
            String expected = minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs;
            throw ErrorFactory.create("Function", ErrorFactory.localize("Function {0} takes {1} argument(s), but {2} were given."),
                    name, expected, String.valueOf(count));
        }
    }
}
