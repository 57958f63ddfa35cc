/*
 * Lets a script read and edit the attributes of a ResultItem through DnParameters. The value
 * methods forward to the wrapped item and turn its 0-based indexes into the item's own; the typed
 * flag is only stored here for callers to read.
 */
package SymeVio;

import java.util.Vector;

/**
 * The DnParameters face of a ResultItem. Names are matched without regard to case and value
 * indexes count from 0. A typed wrapper may be passed as a call's output item.
 */
public class ItemWrapper implements DnParameters
{
    private ResultItem item;
    private boolean typed = false;

    public ItemWrapper(ResultItem item)
    {
        this.item = item;
    }

    public void setTyped(boolean typed)
    {
        this.typed = typed;
    }

    public boolean isTyped()
    {
        return this.typed;
    }

    public ResultItem getItem()
    {
        return this.item;
    }

    public void addValue(String name, String value) throws LdapException
    {
        this.item.addAttr(name, value);
    }

    @Override
    public void setValue(String name, String value) throws LdapException
    {
        this.item.setAttr(name, value);
    }

    public void insertValue(String name, String value, int index) throws LdapException
    {
        Vector values = this.item.getAttrValues(name, true);
        // The bound allows an index equal to the count, which appends: with two values, index 2
        // adds a third and index 3 throws.
        if (index < 0 || index > values.size())
        {
            throw new LdapException("rsb:item", "Invalid index " + index + " for the attribute " + name + ".");
        }
        values.insertElementAt(value, index);
        // The changed vector is written back so that the item ends up holding the new list.
        this.item.setAttrValues(name, values);
    }

    /**
     * The name "*" removes every field.
     */
    public void remove(String name) throws LdapException
    {
        if ("*".equals(name))
        {
            // The field names are gathered first, and then each one is cleared in turn.
            Vector names = this.item.findAttrs(null, false);
            for (int i = 0; i < names.size(); i++)
            {
                this.item.clearAttr((String) names.elementAt(i));
            }
        }
        else
        {
            this.item.clearAttr(name);
        }
    }

    @Override
    public String getValue(String name) throws LdapException
    {
        return this.item.getAttr(name, true);
    }

    public String getValueAt(String name, int index) throws LdapException
    {
        // The item counts positions from 1, so index 0 here reads its first value.
        return this.item.getAttrAt(name, true, index + 1);
    }

    public int getValueCount(String name) throws LdapException
    {
        return this.item.getAttrCount(name, true);
    }
}
