/*
 * Encrypts a string with AES under a fixed key and returns the cipher bytes as a single Base64
 * line.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of header values, Base64 encoded.
 */
public class CryptoUtils {
    private static final String KEY = "YOUR_EVENT_KEY16";

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the UTF-8 bytes of KEY, so it must encode to 16, 24 or 32 bytes for AES to
        // accept it.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // NO_WRAP leaves out line breaks, so the result fits in one header value.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
