/*
 * Holds an MD5 digest helper.
 */
package com.lanvelor.fnsdk.core;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SsjjFNUtility {

    /** MD5 of the UTF-8 bytes as 32 lower-case hex characters. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Sign 1 keeps the digest positive and %032x pads leading zeros, so a digest that
            // starts with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
