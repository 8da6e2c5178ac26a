/*
 * Computes MD5 over a string's UTF-8 bytes or over a file's contents. The 16 digest bytes come out
 * as 32 lower-case hex characters.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // MD5 is required on every Java platform, so the checked exception is rethrown
            // unchecked. A null text also ends up here, as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String getFileHash(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            // The file is read in 8 KB chunks, so large files are never loaded whole.
            // try-with-resources closes the stream even when a read throws.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff turns a negative byte such as -1 into 255, which prints as "ff". %02x
            // pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
