/*
 * Runs SQL against a JDBC LDAP driver, backed by an in-memory UnboundID directory loaded from an
 * LDIF file, and checks the rows, metadata and error messages the driver returns. start runs once
 * before all tests and builds the shared url; stop runs once after them all. Most tests go through
 * rows, which opens a fresh connection per query and flattens each row into one comma-joined
 * string, so expected results can be compared as plain string lists.
 */
package cdata.jdbc.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryTest {
    /**
     * Shared by every test; created in start and shut down in stop.
     */
    private static InMemoryDirectoryServer server;
    /**
     * Connection string aimed at the listener's actual port, with credentials and a BaseDN of
     * ou=People; several tests derive variants from it with String.replace, so its exact text
     * matters.
     */
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // Port 0 lets the operating system pick a free port; getListenPort in the url line reads
        // back the one actually bound.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), 0, null));
        // A null schema turns off schema checking in the in-memory server, so the LDIF entries
        // load without schema validation.
        config.setSchema(null);
        server = new InMemoryDirectoryServer(config);
        // Passing true clears any existing entries before the import.
        server.importFromLDIF(true, "example/directory.ldif");
        // The url is built only after listening starts, because getListenPort has no real port
        // before then.
        server.startListening();
        url = "jdbc:ldap:Server=" + InetAddress.getLoopbackAddress().getHostAddress() + ";Port=" + server.getListenPort()
                + ";User=cn=Directory Manager;Password=secret;Version=3;BaseDN=ou=People,dc=example,dc=com";
    }

    @AfterAll
    static void stop() {
        // Passing true also closes client connections still open.
        server.shutDown(true);
    }

    private static List<String> rows(String sql, Object... params) throws SQLException {
        return rows(url, new Properties(), sql, params);
    }

    /**
     * The url and props overload lets tests vary connection settings; the short overload uses the
     * shared url and empty properties.
     */
    private static List<String> rows(String url, Properties props, String sql, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection(url, props); PreparedStatement st = c.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, so params[0] binds to the first placeholder.
            for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
            List<String> out = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    StringBuilder row = new StringBuilder();
                    // A null column value is appended as the text "null", which is why outer-join
                    // misses appear as "Carol Clark,null".
                    for (int i = 1; i <= n; i++) row.append(i > 1 ? "," : "").append(rs.getString(i));
                    out.add(row.toString());
                }
            }
            return out;
        }
    }

    @Test
    void selectsColumnsInServerOrder() throws Exception {
        try (Connection c = DriverManager.getConnection(url);
             ResultSet rs = c.createStatement().executeQuery("SELECT CN AS Name, TelephoneNumber FROM User ORDER BY CN DESC")) {
            // The alias changes only the label: getColumnName still reports the source column CN.
            assertEquals("CN", rs.getMetaData().getColumnName(1));
            assertEquals("Name", rs.getMetaData().getColumnLabel(1));
            List<String> names = new ArrayList<>();
            while (rs.next()) names.add(rs.getString("Name") + ":" + rs.getString(2));
            // Alice's two telephone numbers come back as one value joined by ";" rather than as
            // two rows.
            assertEquals(List.of("Carol Clark:555-0301", "Bob Brown:555-0201", "Alice Adams:555-0101;555-0102"), names);
        }
    }

    @Test
    void selectStarWithParameter() throws Exception {
        try (Connection c = DriverManager.getConnection(url); PreparedStatement st = c.prepareStatement("SELECT * FROM User WHERE CN = ?")) {
            st.setString(1, "Bob Brown");
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            // Id is expected as a number, a "|" and the entry's full DN; RDN and BaseDN split that
            // same DN.
            assertEquals("1|cn=Bob Brown,ou=People,dc=example,dc=com", rs.getString("Id"));
            assertEquals("cn=Bob Brown", rs.getString("RDN"));
            assertEquals("ou=People,dc=example,dc=com", rs.getString("BaseDN"));
            // Reading Description with getInt expects the driver to convert its text value to the
            // integer 42.
            assertEquals(42, rs.getInt("Description"));
            assertFalse(rs.next());
        }
    }

    @Test
    void whereConditions() throws Exception {
        assertEquals(List.of("Alice Adams"), rows("SELECT CN FROM User WHERE CN LIKE 'A%'"));
        assertEquals(List.of("Alice Adams", "Carol Clark"), rows("SELECT CN FROM User WHERE CN != 'Bob Brown' ORDER BY CN"));
        assertEquals(List.of("Alice Adams"), rows("SELECT CN FROM User WHERE Title = 'Engineer' AND (CN = 'Alice Adams' OR CN = 'Bob Brown')"));
        assertEquals(List.of("Alice Adams", "Bob Brown"), rows("SELECT CN FROM User WHERE SN < 'C' ORDER BY CN"));
        assertEquals(List.of("Bob Brown", "Carol Clark"), rows("SELECT CN FROM User WHERE SN > 'Brown' OR CN = 'Bob Brown' ORDER BY CN"));
        // The table may be qualified as LDAP.User; the bound parameter replaces the ? in the WHERE
        // clause.
        assertEquals(List.of("Alice Adams"), rows("SELECT CN FROM LDAP.User WHERE CN = ?", "Alice Adams"));
        // Comparing with = NULL is expected to match nothing, so the result is an empty list
        // rather than an error.
        assertEquals(List.of(), rows("SELECT CN FROM User WHERE Id = NULL"));
    }

    @Test
    void engineIgnoresCaseLikeTheDirectory() throws Exception {
        // Each OR adds a TelephoneNumber test alongside the CN test; the lowercase literal must
        // still match "Bob Brown", both here and in the join condition below.
        assertEquals(List.of("Bob Brown"), rows("SELECT CN FROM User WHERE CN = 'bob brown' OR TelephoneNumber < '100'"));
        assertEquals(List.of("Bob Brown"), rows("SELECT CN FROM User WHERE CN LIKE 'b%' OR TelephoneNumber < '100'"));
        assertEquals(List.of("Bob Brown,Brown"), rows("SELECT u.CN, p.SN FROM User u JOIN Person p ON p.DN = u.DN WHERE u.CN = 'bob brown'"));
    }

    @Test
    void filterInputOverridesTheWhereClause() throws Exception {
        // The Filter column's LDAP filter decides the rows: Carol is returned even though CN =
        // 'Alice Adams' would exclude her.
        assertEquals(List.of("Carol Clark"), rows("SELECT CN FROM User WHERE Filter = '(sn=Clark)' AND CN = 'Alice Adams'"));
        assertEquals(List.of("Bob Brown"), rows("SELECT CN FROM Person WHERE Filter = ?", "(title=Manager)"));
        // The Top table does not accept Filter, and the exact error text is asserted.
        SQLException top = assertThrows(SQLException.class, () -> rows("SELECT CN FROM Top WHERE Filter = '(sn=Clark)'"));
        assertEquals("Unrecognized column [Filter] in query for table [Top].", top.getMessage());
    }

    @Test
    void dataFormats() throws Exception {
        // Alice's two SeeAlso values become two rows with Ids prefixed 1| and 2|; the ObjectClass
        // values are split into numbered columns.
        assertEquals(List.of("1|cn=Alice Adams,ou=People,dc=example,dc=com,top,person,cn=Admins,ou=Groups,dc=example,dc=com",
                "2|cn=Alice Adams,ou=People,dc=example,dc=com,top,person,cn=Staff,ou=Groups,dc=example,dc=com"),
                rows("SELECT Id, ObjectClass_1, ObjectClass_2, SeeAlso FROM Person WHERE CN = 'Alice Adams'"));
        // The binary certificate is expected back as this text string; square brackets quote the
        // table name.
        assertEquals(List.of("AAECAwQ="), rows("SELECT UserCertificate FROM [User] WHERE CN = 'Alice Adams'"));
    }

    @Test
    void urlSettingsWinOverProperties() throws Exception {
        Properties props = new Properties();
        props.setProperty("BaseDN", "ou=Groups,dc=example,dc=com");
        // Still 3 rows, because the BaseDN in the url overrides the ou=Groups value in props.
        assertEquals(3, rows(url, props, "SELECT CN FROM User").size());
        // Removing User and Password from the url means the pooled connection can only get
        // credentials from props.
        String pooled = url.replace(";User=cn=Directory Manager;Password=secret", "") + ";UseConnectionPooling=true";
        props.setProperty("User", "cn=Directory Manager");
        props.setProperty("Password", "wrong");
        // The wrong password in props must fail, proving props are read when the url omits them.
        assertThrows(SQLException.class, () -> rows(pooled, props, "SELECT CN FROM User"));
        props.setProperty("Password", "secret");
        assertEquals(3, rows(pooled, props, "SELECT CN FROM User").size());
    }

    @Test
    void errorsAreSqlExceptions() throws Exception {
        // A LIKE pattern on DN is rejected with an error instead of being run.
        SQLException like = assertThrows(SQLException.class, () -> rows("SELECT CN FROM User WHERE DN LIKE 'cn=A%'"));
        assertTrue(like.getMessage().startsWith("Wildcard searches cannot be performed"), like.getMessage());
        SQLException column = assertThrows(SQLException.class, () -> rows("SELECT CN FROM User WHERE Nope = 'x'"));
        assertTrue(column.getMessage().contains("Nope"), column.getMessage());
        String wrong = url.replace("Password=secret", "Password=wrong");
        assertThrows(SQLException.class, () -> rows(wrong, new Properties(), "SELECT CN FROM User"));
        // With ConnectOnOpen=true the bad password makes getConnection itself throw, before any
        // query is run.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(wrong + ";ConnectOnOpen=true"));
    }

    @Test
    void joins() throws Exception {
        // Widening BaseDN to dc=example,dc=com puts ou=Groups entries within reach, so [Group] has
        // rows to join.
        String groups = url.replace("BaseDN=ou=People,", "BaseDN=");
        assertEquals(List.of("Alice Adams,cn=Admins", "Alice Adams,cn=Staff"),
                rows(groups, new Properties(), "SELECT p.CN, g.RDN FROM Person p INNER JOIN [Group] g ON p.SeeAlso = g.DN"));
        List<String> left = rows(groups, new Properties(), "SELECT p.CN, g.RDN FROM Person p LEFT JOIN [Group] g ON p.SeeAlso = g.DN");
        assertEquals(4, left.size());
        // The LEFT JOIN keeps Carol, who has no matching group, with a null RDN.
        assertTrue(left.contains("Carol Clark,null"), left.toString());
        // With no ON condition, the CROSS JOIN is expected to return 8 rows.
        assertEquals(8, rows(groups, new Properties(), "SELECT p.CN, g.RDN FROM Person p CROSS JOIN [Group] g").size());
        assertEquals(List.of("Carol Clark,Clark", "Bob Brown,Brown", "Alice Adams,Adams", "Alice Adams,Adams"),
                rows("SELECT u.CN, p.SN FROM User u JOIN Person p ON p.DN = u.DN ORDER BY p.SN DESC"));
        // ORDER BY may name the alias in a different case: grp sorts by Grp, so Alice's cn=Staff
        // comes before cn=Admins.
        assertEquals(List.of("Carol Clark,null", "Bob Brown,null", "Alice Adams,cn=Staff", "Alice Adams,cn=Admins"),
                rows(groups, new Properties(), "SELECT p.CN, g.RDN AS Grp FROM Person p LEFT JOIN [Group] g ON p.SeeAlso = g.DN ORDER BY p.CN DESC, grp DESC"));
    }

    @Test
    void groupingAndCounting() throws Exception {
        assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM User"));
        // COUNT(*) over no matches gives one row holding 0, not an empty result.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM User WHERE CN = 'Nobody'"));
        List<String> byTitle = rows("SELECT Title, COUNT(*) FROM User GROUP BY Title");
        assertEquals(2, byTitle.size());
        // Group order is not fixed, so contains checks both groups rather than comparing lists.
        assertTrue(byTitle.contains("Engineer,2") && byTitle.contains("Manager,1"), byTitle.toString());
        assertEquals(2, rows("SELECT DISTINCT Title FROM User").size());
    }

    @Test
    void scalarFunctions() throws Exception {
        // STUFF replaces 5 characters from position 1 ("Alice") with X, giving "X Adams";
        // ABS(-2.5) gives 2.5 and NEGATE(3) gives -3.
        assertEquals(List.of("2.5,-3,X Adams"), rows("SELECT ABS(-2.5), NEGATE(3), STUFF(CN, 1, 5, 'X') FROM User WHERE CN = 'Alice Adams'"));
        SQLException e = assertThrows(SQLException.class, () -> rows("SELECT STUFF(CN, 'a', 1, 'x') FROM User"));
        // A non-integer start position gives this exact error message.
        assertEquals("You must specify an integer for the start position.", e.getMessage());
    }
}
