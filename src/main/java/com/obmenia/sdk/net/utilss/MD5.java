/*
 * Computes an MD5 digest and writes it as hex text.
 */
package com.obmenia.sdk.net.utilss;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, 32 chars.
     */
    public static String getMD5String(String s) {
        try {
            // The string is encoded as UTF-8 before hashing; a null argument throws a
            // NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x writes a negative byte as its unsigned value, so each of the 16 bytes gives
                // exactly two lowercase characters, 32 in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide MD5, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
