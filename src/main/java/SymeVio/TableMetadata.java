package SymeVio;

import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The columns and settings of a table, read from its .rsd script in LdapScriptRegistry.
 */
public class TableMetadata {
    private String tableName;
    /**
     * Both maps ignore case, so Delimiter and delimiter name the same setting.
     */
    private Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private List<ColumnInfo> columns = new ArrayList<>();
    private Set<String> inputs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    private TableMetadata(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The name may be quoted or qualified ([User], "User", LDAP.User); only its object part picks the script.
     */
    public static TableMetadata forTable(String name) throws LdapException {
        String table;
        try {
            // A name such as LDAP.User picks User.rsd; the schema part is dropped.
            table = IdentifierUtils.parseName(name).getObjectName();
        } catch (Exception e) {
            throw new LdapException("Query Validation", "Invalid table name [" + name + "].");
        }
        String script = LdapScriptRegistry.forLdap().getScript(table + ".rsd");
        if (script == null) {
            throw new LdapException("Query Validation", "Table [" + table + "] does not exist.");
        }
        TableMetadata metadata = new TableMetadata(table);
        metadata.read(script);
        return metadata;
    }

    /**
     * The scripts use the xs: and other: prefixes without declaring them, so the parser is not
     * namespace aware and sees "xs:type" as a plain attribute name.
     */
    private void read(String script) throws LdapException {
        DefaultHandler handler = new DefaultHandler() {
            // The root element is at depth 1, so the table's rsb:info and rsb:set are at depth 2.
            private int depth;
            private boolean inInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                depth++;
                if (depth == 2 && qName.equals("rsb:info")) {
                    inInfo = true;
                    for (int i = 0; i < atts.getLength(); i++) {
                        // Keys keep their prefix as written, for example other:objectClass.
                        properties.put(atts.getQName(i), atts.getValue(i));
                    }
                } else if (inInfo && qName.equals("attr")) {
                    // Only xs:type string maps to VARCHAR; every other type, or a missing one,
                    // gives OTHER.
                    int type = "string".equalsIgnoreCase(value(atts, "xs:type")) ? Types.VARCHAR : Types.OTHER;
                    columns.add(new ColumnInfo(value(atts, "name"), type, value(atts, "other:dataFormat"), value(atts, "other:Encoding")));
                } else if (inInfo && qName.equals("input")) {
                    inputs.add(value(atts, "name"));
                } else if (depth == 2 && qName.equals("rsb:set")) {
                    // Only the table's own settings; the sets inside the method scripts are deeper.
                    properties.put(value(atts, "attr"), value(atts, "value"));
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // Closing any depth-2 element ends rsb:info, so attr and input elements elsewhere
                // are not counted.
                if (depth == 2) {
                    inInfo = false;
                }
                depth--;
            }
        };
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(script)), handler);
        } catch (Exception e) {
            throw new LdapException("Query Validation", "The script of table [" + tableName + "] cannot be read: " + e.getMessage());
        }
    }

    /**
     * Attribute names are matched ignoring case, since the scripts write both other:Encoding and other:encoding.
     */
    private static String value(Attributes atts, String name) {
        for (int i = 0; i < atts.getLength(); i++) {
            if (atts.getQName(i).equalsIgnoreCase(name)) {
                return atts.getValue(i);
            }
        }
        return null;
    }

    /**
     * A metadata object describes one table, so the index is always 0.
     */
    public String getTableName(int table) {
        return tableName;
    }

    /**
     * The attributes of rsb:info (other:objectClass and the like) and the table's rsb:set values
     * (delimiter), by name ignoring case.
     */
    public String getProperty(int table, String key) {
        return properties.get(key);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int index) {
        return columns.get(index).getName();
    }

    public ColumnInfo getColumn(String name) throws LdapException {
        // Columns are matched ignoring case, in script order; the first match wins.
        for (ColumnInfo column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        // A missing column is a validation error, never a null.
        throw new LdapException("Query Validation", "Column [" + name + "] does not exist in table [" + tableName + "].");
    }

    public ColumnInfo[] getColumns() {
        // The returned array is separate from the list, but its elements are the same ColumnInfo
        // objects.
        return columns.toArray(new ColumnInfo[0]);
    }

    /**
     * True when the script declares the input (a pseudo column such as Filter), by name ignoring case.
     */
    public boolean hasInput(String name) {
        return inputs.contains(name);
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }
}
