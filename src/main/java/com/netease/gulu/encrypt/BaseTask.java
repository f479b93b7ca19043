/*
 * Static AES helpers with no state. deriveKey turns text into a 16-byte key, encrypt applies that
 * key, and encode renders the ciphertext as hex, so callers chain encode(encrypt(data,
 * deriveKey(text))).
 */
package com.netease.gulu.encrypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for EncryptPlugin: AES/ECB/PKCS5Padding (as galaxy's AesHelper), a key derived from text by
 * MD5, and ciphertext written as lowercase hex.
 */
public class BaseTask {
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  /**
   * The key must be 16, 24 or 32 bytes long. Returns null when encryption fails, e.g. for a key of
   * another length.
   */
  public static byte[] encrypt(byte[] data, byte[] key) {
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
      // PKCS5 padding always adds at least one byte, so the output length is the input length
      // rounded up to the next multiple of 16: 20 bytes give 32, and 16 bytes also give 32.
      return cipher.doFinal(data);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A 16-byte AES key from any text: the MD5 digest of its UTF-8 bytes.
   */
  public static byte[] deriveKey(String key) {
    try {
      return MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Lowercase hex, two characters a byte; null gives an empty string.
   */
  public static String encode(byte[] data) {
    if (data == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // The shift and the mask split each byte into its high and low nibble, so -1 (0xff) becomes
      // "ff" and 10 becomes "0a".
      sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
    }
    return sb.toString();
  }
}
