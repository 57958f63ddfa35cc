package SymeVio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;

/**
 * Byte, text and encoding helpers of the certificate stores.
 */
public final class EncodingUtil {
    private EncodingUtil() {
    }

    public static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeString(byte[] data, String charset) {
        return new String(data, Charset.forName(charset));
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static byte[] fromBase64(String text) {
        return CryptoUtil.decodeBase64(stringToBytes(text));
    }

    /** Decodes hex text into at least minLength bytes. */
    public static byte[] decodeHex(int minLength, byte[] hex) {
        byte[] bytes = HexFormat.of().parseHex(bytesToString(hex).trim());
        if (bytes.length < minLength)
            throw new StoreException(271, "Hex value is shorter than " + minLength + " bytes.");
        return bytes;
    }

    public static String toHex(byte[] data, int offset, int length) {
        return HexFormat.of().withUpperCase().formatHex(data, offset, offset + length);
    }

    public static String[] split(String text, String delimiter, boolean trim) {
        String[] parts = text.split(java.util.regex.Pattern.quote(delimiter), -1);
        for (int i = 0; trim && i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    }

    public static void checkBytes(byte[] data) {
        if (data == null || data.length == 0)
            throw new StoreException(271, "No data was produced.");
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** True when the SHA-1 digest of the certificate equals the thumbprint. */
    public static boolean thumbprintMatches(byte[] sha1, byte[] certificate) {
        if (sha1 == null || certificate == null)
            return false;
        try {
            return Arrays.equals(sha1, DigestHelper.compute("SHA1", certificate));
        } catch (CryptoException e) {
            throw new StoreException(e);
        }
    }

    /** True when the data holds bytes that are neither printable ASCII nor white space. */
    public static boolean isBinary(byte[] data) {
        for (byte b : data)
            if ((b < 0x20 || b > 0x7e) && b != '\r' && b != '\n' && b != '\t')
                return true;
        return false;
    }

    /** Wraps DER data in PEM armour with the given label. */
    public static byte[] toPem(byte[] der, String label) {
        String body = Base64.getMimeEncoder(64, new byte[] {'\r', '\n'}).encodeToString(der);
        return stringToBytes("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
    }
}
