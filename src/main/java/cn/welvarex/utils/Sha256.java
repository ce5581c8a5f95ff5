/*
 * Hashes text with SHA-256 for the SDK.
 */
package cn.welvarex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256 {

    /**
     * SHA-256 of the UTF-8 text, as lowercase hex.
     */
    public static String getSHA256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // b & 0xFF makes the signed byte 0..255 so %02x always prints two digits: -1
                // becomes ff and 10 becomes 0a, and 32 bytes give 64 characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run; the
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
