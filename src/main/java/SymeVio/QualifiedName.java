package SymeVio;

/**
 * A server.schema.object name; missing leading levels are null.
 */
public class QualifiedName {
    private final String server;
    private final String schema;
    private final String objectName;

    /**
     * The object is named by its level; the last argument stands in when that level is null.
     */
    public QualifiedName(String server, String schema, String objectName, String name) {
        this.server = server;
        this.schema = schema;
        // Only the object level falls back to name; server and schema stay null when missing.
        this.objectName = objectName != null ? objectName : name;
    }

    public String getServer() {
        return server;
    }

    public String getSchema() {
        return schema;
    }

    public String getObjectName() {
        return objectName;
    }
}
