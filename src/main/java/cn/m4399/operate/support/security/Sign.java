/*
 * Hashes text with MD5 and renders the digest as lowercase hex.
 */
package cn.m4399.operate.support.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sign {
    /** MD5 of the UTF-8 bytes as 32 lowercase hex characters. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // %02x keeps two digits per byte, negative bytes included: 10 gives 0a, -1 gives
                // ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support MD5.
            throw new IllegalStateException(e);
        }
    }
}
