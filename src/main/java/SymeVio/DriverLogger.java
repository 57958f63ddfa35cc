package SymeVio;

import java.util.Hashtable;

/**
 * The driver's log channel, which also keeps the pooled settings of each connection string and its Properties.
 */
public class DriverLogger {
    private String name;
    private Hashtable<String, ProviderSettings> pooled = new Hashtable<String, ProviderSettings>();

    public DriverLogger(String name) {
        this.name = name;
    }

    /**
     * The settings pooled under a key, taken from the given settings, initialized, on first use and
     * handed out again for the same key.
     */
    public synchronized ProviderSettings getPooledSettings(String key, ProviderSettings settings) throws LdapException {
        ProviderSettings ps = pooled.get(key);
        if (ps == null) {
            ps = settings;
            ps.initialize();
            pooled.put(key, ps);
        }
        return ps;
    }
}
