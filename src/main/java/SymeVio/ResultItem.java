/*
 * Keeps a record's attributes as name-to-value-list entries in first-set order, plus a
 * prefix-to-URI namespace map. Every write goes through put, which reuses an existing key that
 * matches without regard to case, so the first spelling of a name is kept. Reads match exactly
 * unless ignoreCase is set. Readers get copies of value lists and of the namespace map, while
 * addAttr and mergeAttr append to the stored list in place. copy and copyFrom rebuild an item
 * through findAttrs, getAttrValues and setAttrValues.
 */
package SymeVio;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * An ordered bag of multi-valued attributes, with namespace URIs for the prefixes of
 * "prefix:name" attributes. Writes match an existing attribute without regard to case.
 */
public class ResultItem
{
    /**
     * A LinkedHashMap, so findAttrs reports names in first-set order; replacing values under an
     * existing key keeps that key's position.
     */
    private LinkedHashMap<String, Vector<String>> attrs = new LinkedHashMap<String, Vector<String>>();
    private HashMap<String, String> namespaces = new HashMap<String, String>();

    public ResultItem()
    {
    }

    public static ResultItem copy(ResultItem source, boolean replace) throws LdapException
    {
        ResultItem item = new ResultItem();
        item.copyFrom(source, replace);
        return item;
    }

    /**
     * Copies the source's attributes and namespaces over this item's; with replace set, this
     * item's own attributes are dropped first.
     */
    public void copyFrom(ResultItem source, boolean replace) throws LdapException
    {
        if (replace)
        {
            this.attrs.clear();
            this.namespaces.clear();
        }
        // A null pattern lists every name. Each setAttrValues call stores its own new list, so the
        // two items share no value vectors.
        Vector names = source.findAttrs(null, false);
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.elementAt(i);
            Vector values = source.getAttrValues(name, false);
            if (values != null) setAttrValues(name, values);
        }
        // Without replace, source namespaces overwrite entries with the same prefix, and this
        // item's other namespaces stay.
        this.namespaces.putAll(source.getNamespaces());
    }

    /**
     * Tries an exact lookup first. Only on a miss with ignoreCase does it scan the keys, returning
     * the first one that equals the name ignoring case; otherwise it returns null.
     */
    private String keyOf(String name, boolean ignoreCase)
    {
        if (this.attrs.containsKey(name)) return name;
        if (ignoreCase && name != null)
        {
            for (String key : this.attrs.keySet())
            {
                if (key.equalsIgnoreCase(name)) return key;
            }
        }
        return null;
    }

    private Vector<String> valuesOf(String name, boolean ignoreCase)
    {
        String key = keyOf(name, ignoreCase);
        return key == null ? null : this.attrs.get(key);
    }

    /**
     * The lookup ignores case, so a write never adds a second key that differs only by case: with
     * "CN" stored, put("cn", v) replaces the values under "CN".
     */
    private void put(String name, Vector<String> values)
    {
        String key = keyOf(name, true);
        this.attrs.put(key == null ? name : key, values);
    }

    /**
     * The index counts from 1.
     */
    public String getAttrAt(String name, boolean ignoreCase, int index) throws LdapException
    {
        Vector<String> values = valuesOf(name, ignoreCase);
        // With values "a" and "b", index 1 gives "a" and index 2 gives "b". Index 0, index 3 and
        // an unset attribute all throw.
        if (values == null || index < 1 || index > values.size())
        {
            throw new LdapException("rsb:item", "Invalid index " + index + " for the attribute " + name + ".");
        }
        return values.elementAt(index - 1);
    }

    public int getAttrCount(String name, boolean ignoreCase) throws LdapException
    {
        Vector<String> values = valuesOf(name, ignoreCase);
        return values == null ? 0 : values.size();
    }

    public String getAttr(String name, boolean ignoreCase) throws LdapException
    {
        Vector<String> values = valuesOf(name, ignoreCase);
        return values == null || values.isEmpty() ? null : values.elementAt(0);
    }

    /**
     * A copy of the values; empty when the attribute is not set.
     */
    public Vector getAttrValues(String name, boolean ignoreCase)
    {
        Vector<String> values = valuesOf(name, ignoreCase);
        return values == null ? new Vector<String>() : new Vector<String>(values);
    }

    public void setAttrValues(String name, Vector values)
    {
        Vector<String> copy = new Vector<String>();
        // Each element is cast to String, so a non-String element throws ClassCastException before
        // anything is stored.
        for (Object value : values) copy.add((String) value);
        put(name, copy);
    }

    public void setAttr(String name, String value) throws LdapException
    {
        Vector<String> values = new Vector<String>();
        values.add(value);
        put(name, values);
    }

    public void setAttrQuietly(String name, String value)
    {
        try
        {
            setAttr(name, value);
        }
        catch (LdapException e)
        {
        }
    }

    public boolean trySetAttr(String name, String value)
    {
        try
        {
            setAttr(name, value);
            return true;
        }
        catch (LdapException e)
        {
            return false;
        }
    }

    public void addAttr(String name, String value)
    {
        Vector<String> values = valuesOf(name, true);
        if (values == null)
        {
            values = new Vector<String>();
            put(name, values);
        }
        // Appends to the stored list itself, which put has just registered when the attribute was
        // new.
        values.add(value);
    }

    /**
     * Adds the value unless the attribute already holds it.
     */
    public void mergeAttr(String name, String value)
    {
        Vector<String> values = valuesOf(name, true);
        if (values == null || !values.contains(value)) addAttr(name, value);
    }

    public void clearAttr(String name) throws LdapException
    {
        String key = keyOf(name, true);
        if (key != null) this.attrs.remove(key);
    }

    /**
     * Attribute names in the order they were first set. A null pattern gives all names; in a
     * pattern, '*' stands for any run of characters.
     */
    public Vector findAttrs(String pattern, boolean ignoreCase)
    {
        Vector<String> names = new Vector<String>();
        Pattern p = null;
        if (pattern != null)
        {
            // The -1 limit keeps trailing empty parts, so "cn*" splits into "cn" and "" and
            // becomes quoted "cn" followed by ".*". Quoting each literal part makes characters
            // such as '.' match only themselves.
            String[] parts = pattern.split("\\*", -1);
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < parts.length; i++)
            {
                if (i > 0) regex.append(".*");
                regex.append(Pattern.quote(parts[i]));
            }
            p = Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        }
        for (String key : this.attrs.keySet())
        {
            // matches() needs the whole name to match, so "*name" accepts only names that end in
            // "name".
            if (p == null || p.matcher(key).matches()) names.add(key);
        }
        return names;
    }

    public String getNamespace(String prefix)
    {
        return this.namespaces.get(prefix);
    }

    public HashMap getNamespaces()
    {
        return new HashMap<String, String>(this.namespaces);
    }

    public void setNamespace(String prefix, String uri)
    {
        this.namespaces.put(prefix, uri);
    }
}
