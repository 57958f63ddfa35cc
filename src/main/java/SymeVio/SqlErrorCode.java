/*
 * Holds a numeric SQL error code, its SQL state and a message, with shared instances for common
 * errors that start with an empty message.
 */
package SymeVio;

/**
 * A SQL error code with its SQL state and an optional message.
 */
public class SqlErrorCode {
    /**
     * Sentinel value for when there is no numeric code.
     */
    public static final int NO_CODE = -1;

    public static SqlErrorCode OUT_OF_MEMORY = new SqlErrorCode(1037, "HY001", "");
    public static SqlErrorCode BAD_HANDSHAKE = new SqlErrorCode(1043, "08S01", "");
    public static SqlErrorCode PARSE_ERROR = new SqlErrorCode(1064, "42000", "");
    public static SqlErrorCode NOT_ALLOWED_COMMAND = new SqlErrorCode(1148, "42000", "");
    public static SqlErrorCode UNKNOWN_COMMAND = new SqlErrorCode(1047, "08S01", "");
    public static SqlErrorCode INVALID_STATEMENT_TYPE = new SqlErrorCode(1314, "0A000", "");
    public static SqlErrorCode ACCESS_DENIED = new SqlErrorCode(1045, "28000", "");
    public static SqlErrorCode CLIENT_ERROR = new SqlErrorCode(2001, "42000", "");

    private int code;
    private String sqlState;
    private String message;

    public SqlErrorCode(int code, String sqlState, String message) {
        this.code = code;
        this.sqlState = sqlState;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getSqlState() {
        return this.sqlState;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Returns a new instance, so the shared constants keep their empty message.
     */
    public SqlErrorCode withMessage(String message) {
        return new SqlErrorCode(this.code, this.sqlState, message);
    }

    /**
     * Returns the exception's own message, which may be null.
     */
    public static String messageOf(Exception e) {
        return e.getMessage();
    }

}
