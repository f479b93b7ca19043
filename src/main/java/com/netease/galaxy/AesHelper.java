/*
 * Encrypts a UTF-8 string with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * Base64 text. encode is the only entry point: on every call it rebuilds the key from the
 * difference table, encrypts, then encodes the bytes, and any failure along the way ends in an
 * empty string.
 */
package com.netease.galaxy;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesHelper {

    // Successive character differences from which the 16-character AES key is built.
    private static final int[] info = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };

    /**
     * Builds each character by subtracting the next table entry from the previous character's
     * code, starting from 97 minus the first entry; with entries 1 and 2, for example, the codes
     * would be 96 then 94.
     */
    private static String buildKey() {
        StringBuilder keyBuilder = new StringBuilder();
        int first = 0;
        int size = info.length;
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                first = 97 - info[i];
                keyBuilder.append((char) first);
            } else {
                keyBuilder.append((char) (first - info[i]));
                first = first - info[i];
            }
        }
        return keyBuilder.toString();
    }

    static String encode(String value) {
        return encodeWithMode(value, 0);
    }

    private static String encodeWithMode(String value, int mode) {
        byte[] bytes = encrypt(value, mode);
        return toText(bytes);
    }

    private static String toText(byte[] bytes) {
        return toTextWithMode(bytes, 0);
    }

    /**
     * Flag 0 is Base64.DEFAULT; if encoding or the ASCII conversion throws, the error is logged
     * and an empty string is returned.
     */
    private static String toTextWithMode(byte[] bytes, int mode) {
        try {
            bytes = android.util.Base64.encode(bytes, mode);
            return new String(bytes, "US-ASCII");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the key is rejected or any cipher step throws.
     */
    private static byte[] encrypt(String input, int mode) {
        Cipher encryptor;
        byte[] encryptedData;
        String key = buildKey();
        try {
            // With mode 0 only a 16-character key is accepted.
            if (TextUtils.isEmpty(key) || mode == 0 && key.length() != 16) {
                return null;
            }
            byte[] keyBytes = key.getBytes();
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
            encryptor = Cipher.getInstance("AES/ECB/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);

            encryptedData = encryptor.doFinal(input.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            encryptedData = null;
        }
        return encryptedData;
    }

}
