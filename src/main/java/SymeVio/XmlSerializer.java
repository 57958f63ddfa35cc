package SymeVio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an item's fields as XML: an Atom entry or RSS item, or for a channel the feed-level
 * elements. "rss:" fields become the format's own elements; other fields keep their prefix,
 * unprefixed ones take "x", and a prefix not in the declared map is declared on the element.
 */
public class XmlSerializer
{
    private static final String ANONYMOUS_NAMESPACE = "http://www.feedhub.example/ns?RsbOps/v2/anonymous/";

    public boolean atomFormat = false;
    public boolean wrapped = true;

    private Hashtable declaredPrefixes;
    private boolean isChannel;
    private ResultItem item;

    public XmlSerializer(Hashtable declaredPrefixes, boolean isChannel, ResultItem item)
    {
        this.declaredPrefixes = declaredPrefixes;
        this.isChannel = isChannel;
        this.item = item;
    }

    public String serialize()
    {
        StringBuilder xml = new StringBuilder();
        String wrapper = this.isChannel ? (this.atomFormat ? "feed" : "channel") : (this.atomFormat ? "entry" : "item");
        // With wrapped false, the field elements are written with no enclosing element.
        if (this.wrapped) xml.append("<" + wrapper + ">");
        Vector names = this.item.findAttrs(null, false);
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.elementAt(i);
            Vector values = this.item.getAttrValues(name, false);
            // A name whose values are null writes nothing.
            if (values == null) continue;
            int pos = name.indexOf(':');
            // Only the text before the first colon is the prefix, so "a:b:c" gives prefix "a" and
            // local name "b_c".
            String prefix = pos == -1 ? "x" : xmlName(name.substring(0, pos));
            String local = xmlName(name.substring(pos + 1));
            for (int j = 0; j < values.size(); j++)
            {
                // Escaped once here; feedElement puts the value into href unchanged.
                String value = FeedUtils.escapeXml((String) values.elementAt(j));
                if (prefix.equals("rss"))
                {
                    xml.append(feedElement(local, value));
                }
                else
                {
                    // Each value is its own element, so an undeclared prefix is declared again on
                    // each one.
                    xml.append("<" + prefix + ":" + local + declaration(prefix) + ">" + value + "</" + prefix + ":" + local + ">");
                }
            }
        }
        if (this.wrapped) xml.append("</" + wrapper + ">");
        return xml.toString();
    }

    private String declaration(String prefix)
    {
        // Only a non-null entry in the map counts as declared.
        if (this.declaredPrefixes.get(prefix) != null) return "";
        String uri = this.item.getNamespace(prefix);
        // A prefix the item cannot resolve gets the anonymous namespace, so every written prefix
        // is still bound to a URI.
        return " xmlns:" + prefix + "=\"" + FeedUtils.escapeXml(uri != null ? uri : ANONYMOUS_NAMESPACE) + "\"";
    }

    /**
     * Atom names the description subtitle (feed) or summary (entry) and carries a link in href.
     */
    private String feedElement(String name, String value)
    {
        if (this.atomFormat)
        {
            if (name.equals("link")) return "<link href=\"" + value + "\"/>";
            // RSS fields keep their names; Atom differs only for link and description.
            if (name.equals("description")) name = this.isChannel ? "subtitle" : "summary";
        }
        return "<" + name + ">" + value + "</" + name + ">";
    }

    /**
     * Characters that may not appear in an XML name, such as the ';' of LDAP attribute options,
     * become '_'.
     */
    private static String xmlName(String name)
    {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // Letters and '_' may start a name, while digits, '-' and '.' may only follow:
            // "cn;lang-en" becomes "cn_lang-en" and "1a" becomes "_a".
            boolean valid = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
            out.append(valid ? c : '_');
        }
        // An empty name becomes "_", so an element name is never empty.
        return out.length() == 0 ? "_" : out.toString();
    }
}
