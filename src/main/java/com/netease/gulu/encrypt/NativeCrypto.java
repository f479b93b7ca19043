package com.netease.gulu.encrypt;

import android.util.SparseArray;

import java.util.Map;

import android.util.Base64;

public class NativeCrypto {
  static {
    try {
      // A failed library load is swallowed, so this class still initializes without the library.
      System.loadLibrary("random");
    } catch (Error ignored) {

    }
  }

  private static SparseArray<Map<String, String>> cache = new SparseArray<>();

  public static String encodeBase64(byte[] data) {
    return encodeBase64(data, Base64.DEFAULT);
  }

  /**
   * Runs data through Base64.encode with flags 0 (DEFAULT: lines of 76 characters, each ending in
   * "\n") as ASCII text; any exception gives an empty string.
   */
  private static String encodeBase64(byte[] data, int flags) {
    try {
      return new String(Base64.encode(data, flags), "US-ASCII");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

}
