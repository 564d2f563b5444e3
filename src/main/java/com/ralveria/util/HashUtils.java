/*
 * Returns the lowercase hex MD5 of the string's UTF-8 bytes: 16 digest bytes, two digits each, 32
 * characters. If hashing throws for any reason, the input comes back unchanged.
 */
package com.ralveria.util;

import java.security.MessageDigest;

/**
 * Shortens long device ids to the 32 hex digits of their MD5.
 */
public class HashUtils {

    public static String hash(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes("utf8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return source;
        }
    }
}
