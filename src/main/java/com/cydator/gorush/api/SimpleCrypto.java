package com.cydator.gorush.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher the app and its server exchange values with: AES (ECB, PKCS5 padding) under the
 * MD5 digest of the key, so any key length works, and the same input always gives the same
 * upper-case hex.
 */
public class SimpleCrypto {

    public static String encrypt(String key, String clear) throws Exception {
        return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(clear.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String hex) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(toBytes(hex)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
