/*
 * Registers itself with URSdk as the capability named NAME and routes third-party authorization by
 * channel. setup builds one authorizer per config, keyed by channel code, and obtain looks the
 * object up again through URSdk. authorize throttles repeat calls per channel, holds the caller's
 * callback softly and starts the authorizer. Each authorizer is given mResultHandler, which runs
 * on the main looper. It clears the channel's throttle and callback entries and hands the token to
 * URSdk.attach(callback).exchangeOAuthToken. mUsingChannel remembers the last started channel so
 * the single-channel onActivityResult knows where to send results.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.URSdkCapability;
import com.netease.loginapi.URSdkEnv;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.AlipayAuthConfig;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.Authorizer;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

public class URSOauth implements URSdkCapability, MethodReserved, IAuth {

  private static final String NAME = "urs-oauth";
  /**
   * 同一三方登录两次调用之间的最小间隔
   */
  private static long CONFIG_MIN_REQ_INTERVAL = TimeUnit.SECONDS.toMillis(3);

  private URSOauth() {
  }

  /**
   * Every authorizer receives mResultHandler, which already exists at construction. An unsupported
   * channel throws, and configs handled before it stay registered. A later config with the same
   * channel code replaces the earlier authorizer.
   */
  public static void setup(AuthConfig... configSet) {
    URSOauth oauth = new URSOauth();
    URSdk.setup(oauth);

    for (AuthConfig config : configSet) {
      oauth.support(config);
    }
  }

  public static void setMinCallInterval(long interval) {
    CONFIG_MIN_REQ_INTERVAL = interval;
  }

  public static URSOauth obtain() {
    return (URSOauth) URSdk.getCapability(NAME);
  }

  private final SparseArray<Authorizer> mAuthroizers = new SparseArray<>();
  private final SparseArray<CallbackReference> mAuthCallbacks = new SparseArray<>();
  /**
   * Static map from channel code to the elapsedRealtime, in milliseconds, when that channel last
   * started. A missing entry reads as 0.
   */
  private static final SparseArray<Long> sTimes = new SparseArray<>();

  private Context mAppContext;
  private AuthConfig.AuthChannel mUsingChannel;

  /**
   * The unchecked cast means a wrong T only fails, with ClassCastException, where the caller uses
   * the result. An unregistered channel returns null.
   */
  public <T extends Authorizer> T getAuthorizer(AuthConfig.AuthChannel channel) {
    return (T) mAuthroizers.get(channel.code);
  }

  public <T extends AuthConfig> T getAuthConfig(AuthConfig.AuthChannel channel) {
    Authorizer authorizer = getAuthorizer(channel);
    return authorizer == null ? null : (T) authorizer.getAuthConfig();
  }

  private URSOauth support(AuthConfig config) {
    AbstractAuthorizer authorizer;
    switch (config.getAuthChannel()) {
      case QQ:
      case QQ_UNIONID:
        authorizer = new QQAuthorizer((QQAuthConfig) config, mResultHandler);
        break;
      case SINAWEIBO:
        authorizer = new SineWBAuthorizer((SinaWeiboAuthConfig) config, mResultHandler);
        break;
      case WEIXIN:
        authorizer = new WXAuthorizer((WXAuthConfig) config, mResultHandler);
        break;
      case ALIPAY:
      case ALIPAY_V2:
        authorizer = new AlipayAuthorizer((AlipayAuthConfig) config, mResultHandler);
        break;
      default:
        throw new UnsupportedOperationException("暂不支持该三方授权");
    }

    mAuthroizers.put(config.getAuthChannel().code, authorizer);

    return this;
  }

  public Context getContext() {
    return mAppContext;
  }

  @Override
  public void setup(URSdkEnv env) {
    mAppContext = env.getContext();
  }

  @Override
  public String[] requirePermissions() {
    return new String[0];
  }

  @Override
  public void authorize(Activity context, final AuthConfig.AuthChannel useChannel,
      URSAPICallback callback, String... args) {
    // Throws when the channel was not among the configs passed to setup.
    Authorizer authorizer = mAuthroizers.get(useChannel.code);
    if (authorizer == null) {
      throw new UnsupportedOperationException(useChannel + "未找到或未注册");
    } else {
      long nowMillis = SystemClock.elapsedRealtime();
      // Example with the default 3000 ms: a start at 10000 followed by a call at 12000 gives 2000,
      // which is not above 3000. That call is traced and dropped, and its callback is never used.
      // A call at 13001 goes through.
      if (nowMillis - sTimes.get(useChannel.code, 0L) > CONFIG_MIN_REQ_INTERVAL) {
        sTimes.put(useChannel.code, SystemClock.elapsedRealtime());
        // The callback is stored before the start so the handler can find it. Being soft, it may
        // be cleared under memory pressure, and then the result is not delivered.
        mAuthCallbacks.put(useChannel.code, new CallbackReference(callback));
        authorizer.authorize(context, args);
        mUsingChannel = useChannel;
      } else {
        Trace.p(URSOauth.class, "Auth too offen");
      }
    }
  }

  @Override
  @Deprecated
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // When no channel is in use, every authorizer gets the result. In both cases mUsingChannel is
    // cleared afterwards.
    if (mUsingChannel != null) {
      Trace.p(URSOauth.class, "On %s auth activity result", mUsingChannel);
      onActivityResult(mUsingChannel, requestCode, resultCode, data);
    } else {
      for (int i = 0, size = mAuthroizers.size(); i < size; i++) {
        mAuthroizers.valueAt(i).onActivityResult(requestCode, resultCode, data);
      }
    }
    mUsingChannel = null;
  }

  @Override
  public void onActivityResult(AuthConfig.AuthChannel useChannel, int requestCode, int resultCode,
      Intent data) {
    // An unregistered channel is ignored here instead of throwing, unlike authorize.
    Authorizer authorizer = mAuthroizers.get(useChannel.code);
    if (authorizer != null) {
      authorizer.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void logout() {
    for (int i = 0, size = mAuthroizers.size(); i < size; i++) {
      Authorizer authorizer = mAuthroizers.valueAt(i);
      if (authorizer != null) {
        authorizer.logout();
      }
    }
  }

  @Override
  public void logout(AuthConfig.AuthChannel useChannel) {
    Authorizer authorizer = mAuthroizers.get(useChannel.code);
    if (authorizer != null) {
      authorizer.logout();
    }
  }

  @Override
  public void release() throws URSCapabilityException {
    // Pending handler messages with this code are dropped first, then each authorizer is released
    // and the registry emptied. After that, authorize throws for every channel.
    mResultHandler.removeMessages(0xFF);
    for (int i = 0, size = mAuthroizers.size(); i < size; i++) {
      mAuthroizers.valueAt(i).release();
    }
    mAuthroizers.clear();
  }

  /**
   * Reads msg.arg1 as the channel code and msg.obj as an AuthResult. Removing the sTimes entry
   * lets the next authorize on that channel start at once.
   */
  private Handler mResultHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      mUsingChannel = null;
      final int authChannel = msg.arg1;
      AuthResult result = (AuthResult) msg.obj;
      sTimes.remove(authChannel);
      CallbackReference callbackRef = mAuthCallbacks.get(authChannel);
      URSAPICallback callback = callbackRef != null ? callbackRef.get() : null;
      mAuthCallbacks.remove(authChannel);
      Trace.p(URSOauth.class, "3rd auth done");
      // With no callback, because none was stored or it was cleared, the result is dropped after
      // the bookkeeping above.
      if (callback != null) {
        AuthAccessToken authAccessToken = result.getAuthAccessToken();
        URSdk.attach(callback).exchangeOAuthToken(authChannel, authAccessToken);
      }
      return true;
    }
  });

  @Override
  public Object get() {
    return this;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String requiredMinSdkVersion() {
    return "2.1.7";
  }

  /**
   * A SoftReference, so a pending callback can be collected under memory pressure while a login is
   * in progress.
   */
  private final class CallbackReference extends SoftReference<URSAPICallback> {

    public CallbackReference(URSAPICallback referent) {
      super(referent);
    }

    public CallbackReference(URSAPICallback referent, ReferenceQueue<? super URSAPICallback> q) {
      super(referent, q);
    }
  }
}
