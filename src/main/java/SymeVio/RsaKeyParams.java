package SymeVio;

/**
 * The RSA key values of an XML RSAKeyValue element, as unsigned big-endian bytes.
 */
public class RsaKeyParams {
    /**
     * Unset fields stay null. RsaKeyEntry needs at least modulus and publicExponent.
     */
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] p;
    public byte[] q;
    public byte[] inverseQ;
}
