/*
 * Answers the aesEncrypt call on the ntes/encrypt channel: source and key are turned into UTF-8
 * bytes, passed to BaseTask.encrypt, and the result is returned to Dart as text; other method
 * names get notImplemented.
 */
package com.netease.gulu.encrypt;

import android.text.TextUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.UnsupportedEncodingException;

/**
 * flutter 加密插件
 */
public class EncryptPlugin implements MethodChannel.MethodCallHandler {
  public static void register(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "ntes/encrypt");
    channel.setMethodCallHandler(new EncryptPlugin());
  }

  @Override
  public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    if (methodCall.method.equals("aesEncrypt")) {
      String source = methodCall.argument("source");
      String key = methodCall.argument("key");
      // A null or empty source or key is answered with an empty string as a success, not as an
      // error.
      if(TextUtils.isEmpty(source) || TextUtils.isEmpty(key)){
        result.success("");
        return;
      }
      boolean needBase64 = methodCall.argument("needBase64");
      String encoded = "";
      try {
        // The two paths differ twice: with needBase64 the raw key bytes are used and the output
        // goes through NativeCrypto.encodeBase64; without it the key goes through
        // BaseTask.deriveKey and the output through BaseTask.encode.
        if (needBase64) {
          encoded = NativeCrypto.encodeBase64(BaseTask.encrypt(source.getBytes("UTF-8"), key.getBytes("UTF-8")));
        } else {
          encoded = BaseTask.encode(BaseTask.encrypt(source.getBytes("UTF-8"), BaseTask.deriveKey(key)));
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // encoded stays empty if the UTF-8 conversion throws, so Dart still gets a success.
      result.success(encoded);
    } else {
      result.notImplemented();
    }
  }
}
