/*
 * Bridges the table layer to the ldapSearchEntries operation. Each public method fills a
 * ResultItem of inputs from the provider settings, invokes the operation through a new
 * RequestContext, and receives each found entry through a callback. connect discards the entries
 * and only proves that the bind and base read succeed. read turns the columns into attribute,
 * format and encoding inputs, then gathers addRows output into the list it returns.
 */
package SymeVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * Reads the rows of a table: runs the ldapSearchEntries operation with the connection's settings
 * and turns each pushed entry into rows of the table's columns.
 */
public class LdapTableReader {
    private ProviderSettings settings;

    public LdapTableReader(ProviderSettings settings) {
        this.settings = settings;
    }

    /**
     * Binds and reads the base entry, so that wrong credentials or an unreachable server fail now.
     */
    public void connect() throws LdapException {
        ResultItem input = connectionInput();
        // Base-object scope with a filter matching any entry reads only the base DN entry, so the
        // check touches one entry.
        input.setAttr("scope", "BASEOBJECT");
        input.setAttr("filter", "(objectClass=*)");
        // The callback ignores the pushed entry; only a thrown error matters here.
        new RequestContext().invoke("ldapSearchEntries", input, (ctx, item) -> { }, null, null);
    }

    public List<Object[]> read(TableMetadata md, String filter, String sort) throws LdapException {
        ResultItem input = connectionInput();
        // When the connection gives no scope, the whole subtree below BaseDN is searched.
        input.setAttr("scope", setting("Scope", "WHOLESUBTREE"));
        input.setAttr("filter", filter);
        input.setAttr("sortAttributes", sort);
        input.setAttr("delimiter", StringUtils.orDefault(md.getProperty(0, "delimiter"), ";"));
        ColumnInfo[] columns = md.getColumns();
        for (ColumnInfo column : columns) {
            String attr = attributeName(column);
            // This skips the DN-derived columns and any attribute already requested; for example,
            // splitDataByCol columns mail_1 and mail_2 both map to mail, so mail is requested
            // once.
            if (attr == null || input.getAttrValues("limitAttributes", true).contains(attr)) continue;
            input.addAttr("limitAttributes", attr);
            String format = column.getDataFormat();
            // Formats and their columns are added in step, so the n-th pushDataFormat belongs to
            // the n-th pushDataFormatCol; encodingType and encodingCol pair up the same way. HASH
            // matches neither DELIMITED nor BYCOLUMN, so LdapOperation keeps all values in one
            // field, which splitDataByRow columns rely on.
            input.addAttr("pushDataFormat", "splitDataByCol".equals(format) ? "BYCOLUMN" : "delimitedData".equals(format) ? "DELIMITED" : "HASH");
            input.addAttr("pushDataFormatCol", attr);
            if ("BASE64".equalsIgnoreCase(column.getEncoding())) {
                input.addAttr("encodingType", "BASE64");
                input.addAttr("encodingCol", attr);
            }
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        // Rows are appended as each entry is pushed, so the list is complete when invoke returns.
        new RequestContext().invoke("ldapSearchEntries", input, (ctx, item) -> addRows(rows, columns, item), null, null);
        return rows;
    }

    private ResultItem connectionInput() throws LdapException {
        ResultItem input = new ResultItem();
        input.setAttr("server", setting("Server", ""));
        input.setAttr("port", setting("Port", ""));
        input.setAttr("authdn", setting("User", ""));
        input.setAttr("password", setting("Password", ""));
        input.setAttr("authmechanism", setting("AuthMechanism", ""));
        // Timeout falls back to 60 seconds and Version to 2 when the settings give none.
        input.setAttr("timeout", setting("Timeout", "60"));
        input.setAttr("followreferrals", setting("FollowReferrals", ""));
        input.setAttr("version", setting("Version", "2"));
        input.setAttr("dn", setting("BaseDN", ""));
        input.setAttr("pagesize", setting("PageSize", ""));
        return input;
    }

    private String setting(String name, String def) {
        return StringUtils.orDefault(settings.getProperty(name), def);
    }

    /**
     * The LDAP attribute behind a column; null for the columns made from the DN.
     */
    private static String attributeName(ColumnInfo column) {
        String name = column.getName();
        for (String own : new String[] { "Id", "DN", "RDN", "BaseDN" }) {
            if (own.equalsIgnoreCase(name)) return null;
        }
        if ("splitDataByCol".equals(column.getDataFormat())) {
            // The column name up to its last underscore is the attribute, so mail_2 reads mail.
            return name.substring(0, name.lastIndexOf('_'));
        }
        return name;
    }

    /**
     * One row per entry, or one per value of its splitDataByRow columns, numbered from 1 in Id.
     */
    private static void addRows(List<Object[]> rows, ColumnInfo[] columns, ResultItem item) throws LdapException {
        String dn = item.getAttr("dn", true);
        String rdn = dn;
        String baseDn = "";
        try {
            // LdapName numbers RDNs from the right, so for cn=admin,ou=People,dc=example the last
            // index is cn=admin and the prefix is ou=People,dc=example. An empty DN has size 0, so
            // RDN stays the DN and BaseDN stays empty.
            LdapName name = new LdapName(dn);
            if (name.size() > 0) {
                rdn = name.getRdn(name.size() - 1).toString();
                baseDn = name.getPrefix(name.size() - 1).toString();
            }
        } catch (InvalidNameException e) {
            throw new LdapException("ldap:search", e.getMessage());
        }
        // The row count is the largest value count among splitDataByRow columns, and at least 1.
        // With columns holding 3 values and 1 value, three rows are made, and the shorter column
        // is null in rows 2 and 3.
        int count = 1;
        for (ColumnInfo column : columns) {
            if ("splitDataByRow".equals(column.getDataFormat())) {
                count = Math.max(count, item.getAttrValues(column.getName(), true).size());
            }
        }
        for (int i = 0; i < count; i++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String name = columns[c].getName();
                // Id prefixes the 1-based row number, giving 1|dn, 2|dn and so on, so the rows
                // split from one entry keep distinct ids.
                if (name.equalsIgnoreCase("Id")) row[c] = (i + 1) + "|" + dn;
                else if (name.equalsIgnoreCase("DN")) row[c] = dn;
                else if (name.equalsIgnoreCase("RDN")) row[c] = rdn;
                else if (name.equalsIgnoreCase("BaseDN")) row[c] = baseDn;
                else if ("splitDataByRow".equals(columns[c].getDataFormat())) {
                    Vector values = item.getAttrValues(name, true);
                    row[c] = i < values.size() ? values.get(i) : null;
                } else row[c] = item.getAttr(name, true);
            }
            rows.add(row);
        }
    }
}
