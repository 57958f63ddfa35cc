package SymeVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A collection of session variables.
 */
class SessionVariables {
    /**
     * Names are lowercase because get, has and setVariableSilently lowercase names before using
     * them as keys.
     */
    public static String VERSION_COMMENT = "version_comment";

    public static String MAX_ALLOWED_PACKET = "max_allowed_packet";

    public static String CHARACTER_SET_CLIENT = "character_set_client";
    public static String CHARACTER_SET_CONNECTION = "character_set_connection";
    public static String CHARACTER_SET_RESULTS = "character_set_results";
    public static String SQL_MODE = "sql_mode";
    public static String AUTO_INCREMENT_INCREMENT = "auto_increment_increment";
    public static String AUTO_INCREMENT_OFFSET = "auto_increment_offset";
    public static String AUTOCOMMIT = "autocommit";
    public static String LOWER_CASE_TABLE_NAMES = "lower_case_table_names";
    public static String SQL_SAFE_UPDATES = "sql_safe_updates";
    public static String SQL_QUOTE_SHOW_CREATE = "sql_quote_show_create";
    public static String WAIT_TIMEOUT = "wait_timeout";
    public static String INTERACTIVE_TIMEOUT = "interactive_timeout";
    public static String SQL_SELECT_LIMIT = "sql_select_limit";
    public static String SQL_AUTO_IS_NULL = "sql_auto_is_null";

    public static String VERSION = "version";

    public static String GENERAL_LOG = "general_log";
    public static String GENERAL_LOG_FILE = "general_log_file";

    /**
     * Defaults are shared by every instance and built on first construction. The table is filled
     * in a local and published by a single volatile write, so no thread sees it half filled.
     * Concurrent first calls may each build one, with the same contents.
     */
    private static volatile Hashtable defaults;
    private Hashtable values;
    private VariableListener listener;

    public SessionVariables(VariableListener listener) {
        this.listener = listener;
        if (defaults == null) {
            Hashtable defaults = new Hashtable();
            defaults.put(CHARACTER_SET_CLIENT, ServerDefaults.CHARACTER_SET);
            defaults.put(CHARACTER_SET_CONNECTION, ServerDefaults.CHARACTER_SET);
            defaults.put(CHARACTER_SET_RESULTS, ServerDefaults.CHARACTER_SET);
            defaults.put(AUTO_INCREMENT_INCREMENT, "1");
            defaults.put(AUTO_INCREMENT_OFFSET, "1");
            defaults.put(AUTOCOMMIT, "1");
            defaults.put(MAX_ALLOWED_PACKET, "8388608");
            defaults.put(VERSION_COMMENT, ServerDefaults.VERSION_COMMENT);
            defaults.put(SQL_MODE, "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
            defaults.put(LOWER_CASE_TABLE_NAMES, "1");
            defaults.put(SQL_SAFE_UPDATES, "0");
            defaults.put(SQL_QUOTE_SHOW_CREATE, "1");
            defaults.put(WAIT_TIMEOUT, "28800");
            defaults.put(INTERACTIVE_TIMEOUT, "28800");
            defaults.put(SQL_SELECT_LIMIT, "18446744073709551615");
            defaults.put(SQL_AUTO_IS_NULL, "OFF");
            defaults.put(VERSION, "5.5.29");
            defaults.put(GENERAL_LOG, "0");
            defaults.put(GENERAL_LOG_FILE, "");
            SessionVariables.defaults = defaults;
        }

        // Each session gets its own copy, so setting a variable changes neither the defaults nor
        // other sessions.
        this.values = this.copyTable(defaults);
    }

    /**
     * Returns the value of the variable.
     *
     * @param name the name of the variable to return the value of
     * @return the value of the variable or null if the variable is not defined
     */
    public String get(String name) {
        // name must not be null.
        name = name.toLowerCase();
        return this.values.containsKey(name) ? (String) this.values.get(name) : null;
    }

    /**
     * A missing variable passes null to the parser. A parse error returns defaultValue.
     */
    public int getInt(String name, int defaultValue) {
        try {
            return StringUtils.toInt(this.get(name), defaultValue);
        } catch (LdapException e) {
            return defaultValue;
        }
    }

    public long getLong(String name, long defaultValue) {
        try {
            return StringUtils.toLong(this.get(name), defaultValue);
        } catch (LdapException e) {
            return defaultValue;
        }
    }

    /**
     * Returns whether we have this variable defined (even for null / blank).
     *
     * @param name the name of the variable to check for
     * @return whether the variable is defined
     */
    public boolean has(String name) {
        name = name.toLowerCase();
        return this.values.containsKey(name);
    }

    /**
     * Alters the value of the variable.
     *
     * @param name the name of the variable to change
     * @param value the value to assign to the variable, as a string
     */
    public void setVariable(String name, String value) {
        // Always notifies the listener.
        this.setVariableSilently(name, value, false);
    }

    /**
     * Alters the value of the variable.
     *
     * @param name the name of the variable to change
     * @param value the value to assign to the variable, as a string
     * @param silent silently change the value, without notifying the listener
     */
    public void setVariableSilently(String name, String value, Boolean silent) {
        // value must not be null. "NULL" in any case is stored as an empty string. "DEFAULT"
        // restores the shared default, or an empty string for a name without one.
        if (value.equalsIgnoreCase("NULL")) {
            value = "";
        } else if (value.equalsIgnoreCase("DEFAULT")) {
            name = name.toLowerCase();
            if (defaults.containsKey(name)) {
                value = (String) defaults.get(name);
            } else {
                value = "";
            }
        }

        this.values.put(name.toLowerCase(), value);
        if (!silent) {
            // The listener is called after the value is stored, with the lowercased name.
            this.notifyListener(name.toLowerCase(), value);
        }
    }

    /**
     * Enumerates the names of the variables.
     *
     * @return an array of the variable names
     */
    public String[] getNames() {
        // Names come in Hashtable order, which is neither insertion order nor sorted.
        String[] names = new String[this.values.size()];
        Enumeration keys = this.values.keys();

        for (int i = 0; keys.hasMoreElements(); ++i) {
            String key = (String) keys.nextElement();
            names[i] = key;
        }

        return names;
    }

    /**
     * Clones the values of the current session and returns a new object instance with its own collection.
     *
     * @return a clone of the current session variables sharing the same listener
     * @see Object#clone()
     */
    @Override
    public SessionVariables clone() {
        // The constructor fills the copy with defaults first. copyFrom then replaces them with
        // this session's values. The listener is shared.
        SessionVariables copy = new SessionVariables(this.listener);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Replaces the collection of values assigned to this instance with the values from another set of settings.
     *
     * @param other the session whose values to copy
     */
    public void copyFrom(SessionVariables other) {
        // Copies the table's entries, so later changes to other are not seen here.
        this.values = this.copyTable(other.values);
    }

    private Hashtable copyTable(Hashtable table) {
        Hashtable copy = new Hashtable();
        Enumeration keys = table.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            copy.put(key, table.get(key));
        }

        return copy;
    }

    /**
     * Notifies the listener of a change in one of the session variables.
     */
    private void notifyListener(String name, String value) {
        if (this.listener != null) {
            this.listener.onVariableChanged(name, value);
        }

    }
}
