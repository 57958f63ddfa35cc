/*
 * Splits dotted names into server, schema and object levels, compares names level by level, and
 * rebuilds the non-null trailing levels as an array.
 */
package SymeVio;

/**
 * Utility for identifier parsing. Breaks a dotted SQL name into its three
 * levels and applies per-level matching.
 */
public class IdentifierUtils
{
    /**
     * NameParser must return at least three entries, or the indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static QualifiedName parseName(String dotted) throws Exception
    {
        String[] parts = NameParser.parse(new NameSource(dotted));
        return new QualifiedName(parts[0], parts[1], parts[2], parts[2]);
    }
 
    /**
     * A null argument matches any value at that level; the others compare case-insensitively, so
     * schema "dbo" matches "DBO".
     */
    public static boolean matchesName(QualifiedName name, String server, String schema, String object)
    {
        if (server != null && !server.equalsIgnoreCase(name.getServer()))
        {        	
            return false;
        }
        if (schema != null && !schema.equalsIgnoreCase(name.getSchema()))
        {
            return false;
        }
        if (object != null && !object.equalsIgnoreCase(name.getObjectName()))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the longest run of trailing levels that are all non-null: server null, schema "dbo"
     * and object "t" give {"dbo", "t"}, and a null object gives an empty array.
     */
    public static String[] toParts(QualifiedName name)
    {
        String first  = name.getServer();
        String second = name.getSchema();
        String third  = name.getObjectName();

        if (first != null && second != null && third != null)
        {
            return new String[] { first, second, third };
        }

        if (second != null && third != null)
        {
            return new String[] { second, third };
        }

        if (third != null)
        {
            return new String[] { third };
        }

        return new String[] {};
    }

    /**
     * Delimiters are stored as opening and closing pairs, and only the first pair that encloses
     * the trimmed text is removed, one layer deep: "[[a]]" becomes "[a]".
     */
    private static String stripQuotes(String name)
    {
        String result = name.trim();
        final char[] delimiters = new char[] { '[', ']', '"', '"', '\'', '\'', '`', '`' };
        for (int i = 0; i < delimiters.length; i += 2)
        {
            if (result.startsWith(delimiters[i] + "") && result.endsWith(delimiters[i + 1] + ""))
            {
                result = result.substring(1, result.length() - 1);
                break;
            }
        }
        return result;
    }
}
