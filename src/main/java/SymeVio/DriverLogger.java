package SymeVio;

import java.util.Hashtable;
import java.util.Map;

/**
 * The driver's log channel, which also keeps the pooled settings of each connection string.
 */
public class DriverLogger {
    private String name;
    private Hashtable<String, ProviderSettings> pooled = new Hashtable<String, ProviderSettings>();

    public DriverLogger(String name) {
        this.name = name;
    }

    /**
     * The settings built from a connection string, initialized once and handed out again for the
     * same string.
     */
    public synchronized ProviderSettings getPooledSettings(String connUrl) throws LdapException {
        ProviderSettings ps = pooled.get(connUrl);
        if (ps == null) {
            ps = new DefaultProviderSettings(name);
            for (Map.Entry<String, String> e : ConnectionStringParser.parse(connUrl).entrySet()) {
                ps.setProperty(e.getKey().replace(" ", ""), e.getValue().trim());
            }
            ps.initialize();
            pooled.put(connUrl, ps);
        }
        return ps;
    }
}
