/*
 * Checks that BlockKeyStream, given a key, an IV, offset 3 and length 29, changes bytes 3 to 31 of
 * a 40-byte array in place to match the JDK's DES in OFB mode over the same window.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class BlockKeyStreamTest {
    @Test
    void keystreamIsDesOfbOverTheWindow() throws Exception {
        byte[] key = {1, 35, 69, 103, -119, -85, -51, -17};
        byte[] iv = {18, 52, 86, 120, -112, -85, -51, -17};
        byte[] data = new byte[40];
        // A fixed seed keeps the data the same on every run.
        new Random(7).nextBytes(data);
        Cipher des = Cipher.getInstance("DES/OFB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
        byte[] expected = des.doFinal(data, 3, 29);

        byte[] actual = data.clone();
        new BlockKeyStream(key, iv, 3, 29).transform(actual);

        assertArrayEquals(expected, Arrays.copyOfRange(actual, 3, 32));
        // Bytes outside the window, 0 to 2 and 32 to 39, must come back unchanged.
        assertArrayEquals(Arrays.copyOfRange(data, 0, 3), Arrays.copyOfRange(actual, 0, 3));
        assertArrayEquals(Arrays.copyOfRange(data, 32, 40), Arrays.copyOfRange(actual, 32, 40));
    }
}
