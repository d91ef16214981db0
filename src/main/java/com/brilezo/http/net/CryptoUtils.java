/*
 * Encrypts and decrypts with AES/CBC/PKCS5Padding, turning the key and IV strings into exactly 16
 * characters and carrying ciphertext as uppercase hex. encryptToHex and decryptFromHex chain UTF-8
 * conversion, the cipher and the hex codec. Each step prints and swallows its own exception, so
 * encrypt, decrypt and decryptFromHex report failure by returning null.
 */
package com.brilezo.http.net;

import com.brilezo.utils.KeyStore;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption utilities: AES/CBC/PKCS5Padding.
 * Key and IV are derived from zero-padded strings.
 */
public class CryptoUtils {
    /**
     * Default key and IV, read from KeyStore once when the class loads; RequestHelper passes them
     * to encryptToHex.
     */
    public static final String key = KeyStore.getKeyOne();
    public static final String iv = KeyStore.getKeyTwo();

    private static SecretKeySpec buildKey(String raw) {
        if (raw == null) raw = "";
        StringBuffer kb = new StringBuffer(16);
        kb.append(raw);
        while (kb.length() < 16) kb.append("0");
        // Longer keys keep only their first 16 characters.
        if (kb.length() > 16) kb.setLength(16);
        byte[] data = null;
        try {
            data = kb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(data, "AES");
    }

    private static IvParameterSpec buildIv(String raw) {
        if (raw == null) raw = "";
        StringBuffer kb = new StringBuffer(16);
        kb.append(raw);
        while (kb.length() < 16) kb.append("0");
        if (kb.length() > 16) kb.setLength(16);
        byte[] data = null;
        try {
            data = kb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new IvParameterSpec(data);
    }

    public static byte[] encrypt(byte[] content, String key, String iv) {
        try {
            SecretKeySpec skeySpec = buildKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, buildIv(iv));
            // PKCS5 padding always adds bytes, so a 20-byte input gives 32 bytes and a 16-byte
            // input also gives 32.
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptToHex(String content, String key, String iv) {
        byte[] b = null;
        try { b = content.getBytes("UTF-8"); } catch (Exception e) { e.printStackTrace(); }
        return bytesToHex(encrypt(b, key, iv));
    }

    public static byte[] decrypt(byte[] content, String key, String iv) {
        try {
            SecretKeySpec skeySpec = buildKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, buildIv(iv));
            // Input whose length is not a multiple of 16, or whose padding does not check out,
            // throws here and ends as null.
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptFromHex(String content, String key, String iv) {
        byte[] b = null;
        try { b = hexToBytes(content); } catch (Exception e) { e.printStackTrace(); }
        b = decrypt(b, key, iv);
        // A decrypt failure returns null before any String is built.
        if (b == null) return null;
        String tmp = null;
        try { tmp = new String(b, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        return tmp;
    }

    public static String bytesToHex(byte[] b) {
        StringBuffer buf = new StringBuffer(b.length * 2);
        int i;
        for (i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0..255, so (byte) -1 becomes 255, then "ff", and
            // finally "FF" after the uppercase step.
            int n = b[i] & 0xff;
            String h = Integer.toHexString(n);
            // Values under 16 give a single digit, so 10 becomes "a" and is padded to "0a".
            if (h.length() == 1) buf.append("0");
            buf.append(h);
        }
        return buf.toString().toUpperCase();
    }

    public static byte[] hexToBytes(String hex) {
        // Null or one-character input gives an empty array rather than an exception.
        if (hex == null || hex.length() < 2) return new byte[0];
        hex = hex.toLowerCase();
        // Odd lengths drop the last character: "abc" gives the single byte 0xab.
        int len = hex.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            int idx = i * 2;
            // A non-hex pair throws NumberFormatException, which decryptFromHex catches.
            int k = Integer.parseInt(hex.substring(idx, idx + 2), 16);
            b[i] = (byte) (k & 0xff);
        }
        return b;
    }
}
