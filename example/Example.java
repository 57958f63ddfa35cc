/*
 * Starts an in-memory LDAP directory on a loopback port and loads it from an LDIF file. It then
 * runs one SQL query through the JDBC DriverManager using a jdbc:ldap URL and prints the result as
 * pipe-separated lines, with the column labels first. The URL can only be built after
 * startListening, because the port is known only then. The finally block stops the server even
 * when the connection or the query throws.
 */
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Starts an in-memory directory on a loopback port from example/directory.ldif and runs the SQL
 * given on the command line through DriverManager, printing the columns and rows.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // Port 0 lets the system pick a free port; getListenPort reports it once the server is
        // listening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), 0, null));
        // A null schema turns off schema checking, so the LDIF entries need not match any schema.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // True clears any existing entries before the import.
        server.importFromLDIF(true, "example/directory.ldif");
        server.startListening();
        try {
            // The host is the same loopback address the listener was bound to.
            String url = "jdbc:ldap:Server=" + InetAddress.getLoopbackAddress().getHostAddress() + ";Port=" + server.getListenPort()
                    + ";User=cn=Directory Manager;Password=secret;BaseDN=dc=example,dc=com;Version=3";
            // Arguments are joined with spaces, so an unquoted statement split up by the shell is
            // rebuilt; with no arguments a default query runs.
            String sql = args.length > 0 ? String.join(" ", args) : "SELECT RDN, TelephoneNumber FROM User";
            try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery(sql)) {
                ResultSetMetaData md = rs.getMetaData();
                StringBuilder line = new StringBuilder();
                // JDBC columns are numbered from 1, and the separator goes before every column
                // except the first.
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    line.append(i > 1 ? " | " : "").append(md.getColumnLabel(i));
                }
                System.out.println(line);
                while (rs.next()) {
                    // The builder is reused, so it is emptied before each row.
                    line.setLength(0);
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        line.append(i > 1 ? " | " : "").append(rs.getString(i));
                    }
                    System.out.println(line);
                }
            }
        } finally {
            // True also closes any client connections still open.
            server.shutDown(true);
        }
    }
}
