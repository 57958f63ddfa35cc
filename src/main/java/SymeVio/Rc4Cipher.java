/*
 * Runs RC4 through the JCE ARCFOUR cipher, so one static call serves both to encrypt and to
 * decrypt.
 */
package SymeVio;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 encryption and decryption (the same operation).
 */
public final class Rc4Cipher {
    private Rc4Cipher() {
    }

    public static byte[] crypt(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        // Decrypt mode works both ways because RC4 XORs the data with a keystream fixed by the key
        // alone.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return cipher.doFinal(data);
    }
}
