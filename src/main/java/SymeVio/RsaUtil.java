/*
 * Applies an RSA public key, given as modulus and exponent bytes, to a signature and returns the
 * block's content once PKCS #1 padding is removed.
 */
package SymeVio;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * The RSA public-key operation on a signature, with its PKCS #1 type 1 padding removed.
 */
final class RsaUtil {
    private RsaUtil() {
    }

    static byte[] decryptSignature(byte[] signature, byte[] modulus, byte[] exponent)
        throws GeneralSecurityException {
        // Both arrays are read as unsigned big-endian numbers, so a leading byte of 0x80 or above
        // is not taken as a sign.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
            new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A block whose padding does not check out makes doFinal throw a GeneralSecurityException.
        return cipher.doFinal(signature);
    }
}
