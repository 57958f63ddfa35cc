package SymeVio;

/**
 * The DSA key values of an XML DSAKeyValue element, as unsigned big-endian bytes.
 */
public class DsaKeyParams {
    public byte[] p;
    public byte[] q;
    public byte[] g;
    public byte[] y;
    public byte[] x;
}
