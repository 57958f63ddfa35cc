/*
 * Provides an item that refuses writes and reads of attributes, named by tempName in its error
 * messages. The throwing members raise LdapException, while the bulk and "quiet" variants swallow
 * those errors and return empty, null or false results instead.
 */
package SymeVio;

import java.util.Hashtable;
import java.util.Vector;

class ReadOnlyItem extends ResultItem {
    public String tempName = "_dyntemp";

    public void copyFrom(ResultItem source, boolean replace) throws LdapException {
        throw new LdapException("rsb:item", "CopyFrom operation is not supported by " + this.tempName);
    }

    @Override
    public String getAttrAt(String name, boolean ignoreCase, int index) throws LdapException {
        // Only index 1 is accepted, which defers to getAttr; any other index throws.
        if (index == 1) {
            return this.getAttr(name, ignoreCase);
        } else {
            throw new LdapException("rsb:item", "Invalid index, there is only a single value for the attribute " + name + " in item " + this.tempName);
        }
    }

    @Override
    public int getAttrCount(String name, boolean ignoreCase) throws LdapException {
        // A null value counts as 0 and any other value as 1. Exceptions from getAttr propagate.
        return this.getAttr(name, ignoreCase) == null ? 0 : 1;
    }

    @Override
    public String getAttr(String name, boolean ignoreCase) throws LdapException {
        throw new LdapException("rsb:item", "getAttr operation is not supported by " + this.tempName);
    }

    @Override
    public Vector getAttrValues(String name, boolean ignoreCase) {
        Vector values = new Vector();
        String value = null;

        try {
            // Any error from getAttr is swallowed here and treated as a missing value, so the
            // method returns null rather than an empty Vector.
            value = this.getAttr(name, ignoreCase);
        } catch (Exception e) {
        }

        if (value != null) {
            values.add(value);
        } else {
            values = null;
        }

        return values;
    }

    @Override
    public void setAttrValues(String name, Vector values) {
        // Only the first element is set, and any failure is ignored.
        if (values != null && values.size() > 0) {
            try {
                this.setAttr(name, (String) values.elementAt(0));
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void setAttrQuietly(String name, String value) {
        try {
            this.setAttr(name, value);
        } catch (Exception e) {
        }

    }

    @Override
    public Vector findAttrs(String name, boolean ignoreCase) {
        return new Vector();
    }

    @Override
    public void addAttr(String name, String value) {
    }

    @Override
    public void mergeAttr(String name, String value) {
    }

    @Override
    public boolean trySetAttr(String name, String value) {
        // The result reports whether setAttr succeeded; with setAttr as defined here, that is
        // false.
        try {
            this.setAttr(name, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setAttr(String name, String value) throws LdapException {
        throw new LdapException("rsb:item", "setAttr operation is not supported by " + this.tempName);
    }

    public void appendAttr(String name, String value) throws LdapException {
        throw new LdapException("rsb:item", "AppendAttr operation is not supported by " + this.tempName);
    }

    public String getAttrOrNull(String name) {
        return null;
    }

    public void clearAttr(String name) throws LdapException {
        throw new LdapException("rsb:item", "ClearAttr operation is not supported by " + this.tempName);
    }

    public Hashtable getAttributes() {
        return new Hashtable();
    }

}
