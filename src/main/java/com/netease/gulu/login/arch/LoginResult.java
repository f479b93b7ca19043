/*
 * add returns a LoginResult, which lets calls be chained before toJson.
 */
package com.netease.gulu.login.arch;

/**
 * A login result that collects key/value data and renders itself as JSON.
 */
public interface LoginResult {
  LoginResult add(String key, String value);

  String toJson();
}
