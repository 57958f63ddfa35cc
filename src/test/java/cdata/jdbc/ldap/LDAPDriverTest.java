/*
 * Checks LDAPDriver through DriverManager: ServiceLoader finds it, and it accepts URLs starting
 * jdbc:ldap: or jdbc:cdata:ldap: in any case. It reports connection properties with their values
 * and choices, opens plain and pooled connections, and turns malformed connection strings into
 * SQLException.
 */
package cdata.jdbc.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.ServiceLoader;
import org.junit.jupiter.api.Test;

class LDAPDriverTest {
    private static Driver driver() throws Exception {
        // Asking DriverManager for a matching URL also makes it load service-listed drivers, which
        // is why later tests call driver() before getConnection.
        return DriverManager.getDriver("jdbc:ldap:Server=localhost");
    }

    @Test
    void registersForBothPrefixesOnly() throws Exception {
        assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(p -> p.type() == LDAPDriver.class));
        Driver d = driver();
        assertTrue(d instanceof LDAPDriver);
        // The prefix check ignores case.
        assertSame(LDAPDriver.class, DriverManager.getDriver("JDBC:CDATA:LDAP:Server=localhost").getClass());
        assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other:Server=localhost"));
        // No registered driver accepts a foreign URL, so DriverManager throws, while the driver's
        // own connect returns null for it.
        assertNull(d.connect("jdbc:other:Server=localhost", new Properties()));
    }

    @Test
    void propertyInfoTakesUrlThenPropertiesThenDefaults() throws Exception {
        Properties props = new Properties();
        props.setProperty("port", "999");
        props.setProperty("server", "fromprops");
        // Port is set in both places and the URL's 1234 wins; the lower-case "server" key still
        // fills Server; Scope falls back to its default.
        DriverPropertyInfo[] info = driver().getPropertyInfo("jdbc:ldap:Port=1234;BaseDN=dc=example,dc=com", props);
        assertEquals("1234", find(info, "Port").value);
        assertEquals("dc=example,dc=com", find(info, "BaseDN").value);
        assertEquals("fromprops", find(info, "Server").value);
        assertEquals("WHOLESUBTREE", find(info, "Scope").value);
        // These property names end with a space, as the driver reports them.
        assertTrue(find(info, "User ").required);
        assertNotNull(find(info, "Password "));
        // Choices are listed in a fixed order.
        assertEquals(Arrays.asList("SIMPLE", "DIGESTMD5", "NEGOTIATE"), Arrays.asList(find(info, "AuthMechanism").choices));
        assertEquals(Arrays.asList("WHOLESUBTREE", "SINGLELEVEL", "BASEOBJECT"), Arrays.asList(find(info, "Scope").choices));
    }

    private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
        return Arrays.stream(info).filter(p -> p.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void connectsPlainAndPooled() throws Exception {
        driver();
        try (Connection c = DriverManager.getConnection("jdbc:ldap:Server=localhost;Port=389")) {
            assertFalse(c.isClosed());
        }
        String settings = "Server=localhost;UseConnectionPooling=true";
        Connection pooled = DriverManager.getConnection("jdbc:ldap:" + settings);
        assertFalse(pooled.isClosed());
        // The same settings key yields the same pooled-settings object, so connections with
        // identical settings share one entry.
        assertSame(LDAPDriver.logger.getPooledSettings(settings + "{}", null), LDAPDriver.logger.getPooledSettings(settings + "{}", null));
        pooled.close();
        assertTrue(pooled.isClosed());
    }

    @Test
    void malformedConnectionStringIsAnSqlException() throws Exception {
        driver();
        // A key without "=" and a non-numeric port both fail as SQLException.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:ldap:Server;Port=389"));
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:ldap:Server=localhost;Port=abc"));
    }

    @Test
    void runtimeKeyIsRefused() throws Exception {
        // getRTK gives the empty string.
        assertEquals("", LDAPDriver.getRTK());
    }
}
