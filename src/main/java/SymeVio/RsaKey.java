package SymeVio;

/**
 * An RSA public key as big-endian modulus and exponent bytes.
 */
class RsaKey {
    byte[] modulus;
    byte[] exponent;
}
