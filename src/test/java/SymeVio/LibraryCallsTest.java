/*
 * Checks three small library pieces: script lookup per provider, wrapping of nested store
 * exceptions with SQL error codes, and random filling of part of a byte array.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class LibraryCallsTest {
    @Test
    void scriptRegistryLooksUpByNameWithoutCase() throws Exception {
        LdapScriptRegistry ldap = LdapScriptRegistry.forProvider("ldap");
        // The name differs in case from the stored script, so the lookup ignores case; unknown
        // names give null.
        assertTrue(ldap.getScript("user.RSD").contains("title=\"User\""));
        assertNull(ldap.getScript("nothing.rsd"));
        assertEquals(11, ldap.getScriptNames().length);
        assertTrue(Arrays.asList(ldap.getScriptNames()).contains("GETATTRIBUTES.RSB"));
        LdapScriptRegistry unknown = LdapScriptRegistry.forProvider("other");
        // An unknown provider gives an empty registry rather than an error.
        assertEquals(0, unknown.getScriptNames().length);
        assertFalse(unknown.hasScript("USER.RSD"));
    }

    @Test
    void wrappedExceptionKeepsRootCauseAndCode() {
        IOException root = new IOException("disk");
        // The cause is unwrapped down to the innermost IOException, while the error code and
        // message come from the outermost StoreException.
        WrappedSqlException e = new WrappedSqlException(new StoreException(new StoreException(root, 7, "inner"), 5, "outer"));
        assertSame(root, e.getCause());
        assertEquals(5, e.getErrorCode());
        assertEquals("outer", e.getMessage());
        // withMessage keeps the code and SQL state of PARSE_ERROR and replaces only the message.
        SqlErrorCode code = SqlErrorCode.PARSE_ERROR.withMessage("bad");
        assertEquals(1064, code.getCode());
        assertEquals("42000", code.getSqlState());
        assertEquals("bad", code.getMessage());
    }

    @Test
    void secureRandomFillsOnlyTheRange() {
        byte[] bytes = new byte[40];
        new SecureRandomSource().fillRange(bytes, 4, 32);
        // The OR of all eight bytes outside offsets 4 to 35 must be 0; the next check could fail
        // only if all 32 random bytes came out zero.
        assertEquals(0, bytes[0] | bytes[1] | bytes[2] | bytes[3] | bytes[36] | bytes[37] | bytes[38] | bytes[39]);
        assertFalse(Arrays.equals(new byte[32], Arrays.copyOfRange(bytes, 4, 36)));
    }
}
