package SymeVio;

/**
 * Builds the xmlns attribute text that declares a prefix.
 */
public class NamespaceDeclarer
{
    public String declaration = null;

    public NamespaceDeclarer()
    {
    }

    public void declare(String prefix, String uri)
    {
        // Only the URI is escaped; the prefix goes in as given.
        this.declaration = "xmlns:" + prefix + "=\"" + FeedUtils.escapeXml(uri) + "\"";
    }
}
