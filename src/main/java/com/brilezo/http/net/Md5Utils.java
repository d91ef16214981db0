/*
 * Computes MD5 digests as 32-character lowercase hex strings, returning null instead of throwing
 * when anything fails.
 */
package com.brilezo.http.net;

import java.security.MessageDigest;

/**
 * MD5 utility (lowercase hex).
 */
public class Md5Utils {

    private static final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /** MD5 hex of a string (platform default charset). Returns null if computation fails. */
    public static String md5(String s) {
        try {
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // on other platforms; null input is caught and returns null.
            return md5Hex(s.getBytes());
        } catch (Exception e) {
        }
        return null;
    }

    /** MD5 hex (lowercase) of byte array. Returns null if computation fails. */
    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                // The byte widens to an int with its sign, and the 0x0f mask keeps only the high
                // nibble, so 0xA7 writes 'a' and then '7'.
                str[k++] = hexChars[b >>> 4 & 0x0f];
                str[k++] = hexChars[b & 0x0f];
            }
            return new String(str);
        } catch (Exception e) {
        }
        return null;
    }
}
