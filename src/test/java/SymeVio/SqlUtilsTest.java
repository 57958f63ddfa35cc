/*
 * Statements are parsed into Statement trees whose WHERE clause nests CompositeCriteria nodes.
 * LdapSearchBuilder is built over table metadata for "User" and a SELECT operation; after
 * buildFilter, getFilter returns the LDAP filter always wrapped with an objectClass test, and
 * isCarried tells which criteria the filter already enforces, so the rest is left to the query
 * engine.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The SQL parser, and the LDAP filter and sort that LdapSearchBuilder makes from parsed queries.
 */
public class SqlUtilsTest {

    /**
     * getFilter, isCarried and getSortAttributes are read only after buildFilter has run.
     */
    private static LdapSearchBuilder build(Statement st) throws LdapException {
        LdapSearchBuilder builder = new LdapSearchBuilder(st, TableMetadata.forTable("User"), Operation.SELECT);
        builder.buildFilter();
        return builder;
    }

    private static String filter(String sql) throws LdapException {
        return build(SqlUtils.parse(sql)).getFilter();
    }

    @Test
    public void andBindsTighterThanOr() throws LdapException {
        // Without parentheses this parses as a OR (b AND c): the root is OR, with the AND on its
        // right.
        CompositeCriteria or = (CompositeCriteria) SqlUtils.parse("SELECT CN FROM User WHERE CN = 'a' OR SN = 'b' AND L = 'c'").getWhere();
        assertEquals(LogicOperator.Or, or.getOperator());
        assertEquals(LogicOperator.And, ((CompositeCriteria) or.getRight()).getOperator());

        CompositeCriteria and = (CompositeCriteria) SqlUtils.parse("SELECT CN FROM User WHERE (CN = 'a' OR SN = 'b') AND L = 'c'").getWhere();
        assertEquals(LogicOperator.And, and.getOperator());
        assertEquals(LogicOperator.Or, ((CompositeCriteria) and.getLeft()).getOperator());
    }

    @Test
    public void syntaxError() {
        LdapException e = assertThrows(LdapException.class, () -> SqlUtils.parse("SELECT * FROM User WHERE"));
        // The statement is 24 characters long, so position 25 is just past its end, where an
        // expression was expected.
        assertEquals("Syntax error near [end of statement] at position 25: an expression expected.", e.getMessage());
    }

    @Test
    public void qualifiedTable() throws LdapException {
        // Brackets are stripped from the table name, and the schema prefix and alias are kept
        // apart; isQuery accepts leading spaces and lower case.
        TableRef table = SqlUtils.parse("SELECT * FROM LDAP.[User] u").getTables().get(0);
        assertEquals("User", table.getName());
        assertEquals("LDAP", table.getSchema());
        assertEquals("u", table.getAlias());
        assertTrue(SqlUtils.isQuery(" select * from User"));
    }

    @Test
    public void carriedConditions() throws LdapException {
        Statement st = SqlUtils.parse("SELECT * FROM User WHERE CN = ?");
        // The parameter is set after parsing but before the filter is built, so its value appears
        // in the filter.
        st.getParameters().get(0).set("Bob");
        LdapSearchBuilder builder = build(st);
        assertEquals("(&(objectClass=User)(CN=Bob))", builder.getFilter());
        // The whole WHERE clause is carried, so the engine need not check it again.
        assertTrue(builder.isCarried(st.getWhere()));

        // LIKE's % becomes the LDAP *, and != becomes a negated equality.
        assertEquals("(&(objectClass=User)(CN=a*))", filter("SELECT * FROM User WHERE CN LIKE 'a%'"));
        assertEquals("(&(objectClass=User)(!(CN=a)))", filter("SELECT * FROM User WHERE CN != 'a'"));
        assertEquals("(&(objectClass=User)(&(CN=a)(SN=b)))", filter("SELECT * FROM User WHERE CN = 'a' AND SN = 'b'"));
    }

    @Test
    public void smallerIsLeftToTheEngine() throws LdapException {
        // The < comparison is not translated, so the OR holding it is dropped; the AND keeps only
        // its left side, and the AND as a whole is not carried.
        Statement st = SqlUtils.parse("SELECT * FROM User WHERE CN = 'a' AND (SN < 'm' OR L = 'x')");
        LdapSearchBuilder builder = build(st);
        assertEquals("(&(objectClass=User)(CN=a))", builder.getFilter());
        CompositeCriteria and = (CompositeCriteria) st.getWhere();
        assertFalse(builder.isCarried(and));
        assertTrue(builder.isCarried(and.getLeft()));
        assertFalse(builder.isCarried(and.getRight()));

        // One untranslated branch drops a whole OR, leaving only the objectClass test; a BaseDN
        // condition is not put into the filter either.
        assertEquals("(objectClass=User)", filter("SELECT * FROM User WHERE CN = 'a' OR (SN < 'm' OR L = 'x')"));
        assertEquals("(objectClass=User)", filter("SELECT * FROM User WHERE BaseDN = 'x' OR CN = 'a'"));
    }

    @Test
    public void orderByDescending() throws LdapException {
        // DESC becomes a leading minus, column names take the metadata's case ("cn" becomes CN),
        // and keys are separated by spaces.
        assertEquals("-CN SN", build(SqlUtils.parse("SELECT * FROM User ORDER BY cn DESC, SN")).getSortAttributes());
    }

    @Test
    public void builderErrors() {
        // Wildcards on DN and unknown columns raise LdapException from buildFilter.
        LdapException like = assertThrows(LdapException.class, () -> filter("SELECT * FROM User WHERE DN LIKE 'cn=a%'"));
        assertTrue(like.getMessage().startsWith("Wildcard searches cannot be performed on distinguished names."));
        LdapException column = assertThrows(LdapException.class, () -> filter("SELECT * FROM User WHERE Nope = 'x'"));
        assertEquals("Unrecognized column [Nope] in query for table [User].", column.getMessage());
    }
}
