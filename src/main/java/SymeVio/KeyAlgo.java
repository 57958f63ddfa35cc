package SymeVio;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher set up by CipherFactory that decrypts with a key and IV.
 */
public class KeyAlgo {
    final String algorithm;
    /**
     * ECB with NoPadding unless the factory sets otherwise.
     */
    String mode = "ECB";
    String padding = "NoPadding";
    /**
     * Above 0, a non-ECB mode gets an RC2ParameterSpec with this many effective bits; 0 or less
     * uses a plain IV.
     */
    int effectiveKeyBits;
    private byte[] key;
    private byte[] iv;

    KeyAlgo(String algorithm) {
        this.algorithm = algorithm;
    }

    /** Sets key and IV. A 16-byte triple DES key is two-key 3DES and is extended to K1 K2 K1. */
    public KeyAlgo init(byte[] key, byte[] iv) {
        if (algorithm.equals("DESede") && key.length == 16) {
            // Example: key bytes 0 to 15 are followed by bytes 0 to 7 again, giving the 24 bytes
            // of K1 K2 K1.
            this.key = java.util.Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, this.key, 16, 8);
        } else {
            this.key = key;
        }
        this.iv = iv;
        return this;
    }

    /**
     * Decrypts. Malformed PKCS#5 padding is left in place, so a wrong key yields content that fails to parse
     * rather than an exception.
     */
    public byte[] process(byte[] data, int offset, int length) throws GeneralSecurityException {
        boolean pkcs5 = padding.equals("PKCS5Padding");
        // PKCS5 is requested as NoPadding so that bad padding cannot throw; the padding is checked
        // and stripped by hand below.
        Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + (pkcs5 ? "NoPadding" : padding));
        // init must have set the key before this call.
        SecretKeySpec secret = new SecretKeySpec(key, algorithm);
        if (mode.equals("ECB")) {
            cipher.init(Cipher.DECRYPT_MODE, secret);
        } else {
            AlgorithmParameterSpec spec = effectiveKeyBits > 0 ? new RC2ParameterSpec(effectiveKeyBits, iv) : new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secret, spec);
        }
        byte[] out = cipher.doFinal(data, offset, length);
        // The last byte gives the pad length, which must be 1 to the block size.
        int pad = pkcs5 && out.length > 0 ? out[out.length - 1] & 0xff : 0;
        if (pad == 0 || pad > cipher.getBlockSize() || pad > out.length)
            return out;
        // Every pad byte must equal that length. With 8-byte blocks, a tail of 04 04 04 04 removes
        // 4 bytes; any mismatch keeps the whole output.
        for (int i = out.length - pad; i < out.length; i++)
            if ((out[i] & 0xff) != pad)
                return out;
        return java.util.Arrays.copyOf(out, out.length - pad);
    }
}
