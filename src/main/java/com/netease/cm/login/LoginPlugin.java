/*
 * Bridges a Flutter method channel named "login" to the login and share SDKs. Every call except
 * init is refused with error code -2 until an init call succeeds. init reads an InitConfig from
 * the arguments, then sets up sharing, the account SDK with its error handlers, and OAuth. Login
 * calls go to handler objects that reply on the channel result themselves, while init and do_share
 * reply here. ThirdLoginState is shared with the activity result listener, which forwards results
 * to the OAuth SDK only while a third-party login is pending.
 */
package com.netease.cm.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cm.login.base.LoginResult;
import com.netease.cm.login.error.RuntimeErrorFallbackHandler;
import com.netease.cm.login.error.RuntimeErrorHandler;
import com.netease.cm.login.error.SdkInitErrorHandler;
import com.netease.cm.login.handler.OneKeyLogin;
import com.netease.cm.login.handler.SmsCodeRequest;
import com.netease.cm.login.handler.SmsVerifyLogin;
import com.netease.cm.login.handler.ThirdLoginState;
import com.netease.cm.login.handler.ThirdPartyLogin;
import com.netease.loginapi.URSdk;
import com.netease.oauth.URSOauth;
import com.netease.share.base.ShareArgs;
import com.netease.share.base.ShareManager;
import com.netease.share.base.ShareType;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LoginPlugin implements MethodChannel.MethodCallHandler {
  /**
   * Set only after a fully successful init and never reset, so a later failed init leaves it true.
   */
  private boolean initialized = false;
  /**
   * Held weakly, so get() returns null once the activity is gone; share and third-party login read
   * it on each call.
   */
  private WeakReference<Activity> activityRef;
  private Context context;

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "login");
    channel.setMethodCallHandler(new LoginPlugin(registrar));

  }

  private LoginPlugin(PluginRegistry.Registrar registrar) {
    // The application context is kept and later passed to the share and account SDKs in
    // initialize.
    this.context = registrar.context().getApplicationContext();
    this.activityRef = new WeakReference<>(registrar.activity());
    // Without this listener, activity results from third-party login screens would never reach the
    // OAuth SDK.
    registrar.addActivityResultListener(new ResultListener());

    Log.d("[LOGIN][Android]", "LoginPlugin#LoginPlugin: create instance");
  }

  private Map initialize(Object args) {
    // Clears any pending third-party login, so ResultListener ignores activity results until a new
    // login marks one pending.
    ThirdLoginState.getInstance().setPending(false);
    InitConfig config = InitConfig.fromMap((Map) args);
    LoginResult result = LoginResult.FAIL;

    try {
      Log.d("[LOGIN][Android]", "LoginPlugin#init: product = " + (config != null ? config.getProduct() : null));
      // Missing args or an empty product or key field returns FAIL without touching any SDK.
      if (config == null || !config.loginAvailable()) {
        return result.toMap();
      }

      ShareManager.setAppContext(this.context);

      ShareManager.init(config.createShareConfigs());

      // If any step from here throws, the rest are skipped, initialized stays false and FAIL is
      // returned with the exception message as error_description.
      URSdk.createAPI(this.context
                      , config.getProduct()
                      , config.getUrsServerPubKey()
                      , config.getUrsClientPriKey());

      URSdk.addGlobalErrorHandler(new SdkInitErrorHandler());
      URSdk.addGlobalErrorHandler(new RuntimeErrorFallbackHandler());
      URSdk.addGlobalErrorHandler(new RuntimeErrorHandler());

      URSOauth.setup(config.createLoginConfigs());

      URSdk.customize(null).build().requestInitMobApp();

      initialized = true;
      Log.d("[LOGIN][Android]", "LoginPlugin#init: init success");

      return LoginResult.SUCCESS.toMap();
    } catch (Exception e) {
      e.printStackTrace();
      result.addData("error_description", e.getMessage());
    }

    return result.toMap();
  }

  private void share(Object args) {
    // Non-map args or a cleared activity make this a no-op; onMethodCall still replies with an
    // empty string.
    if (!(args instanceof Map) || activityRef.get() == null) {
      return;
    }

    Map dict = (Map) args;
    String title = (String) dict.get("args_title");
    String desc = (String) dict.get("args_desc");
    String webUrl = (String) dict.get("args_url");
    String netImageUrl = (String) dict.get("args_image_url");
    String channel = (String) dict.get("args_platform");

    if (channel == null) {
      return;
    }

    ShareType type = null;
    // Platform codes arrive as strings: "1" timeline, "2" QQ, "3" QZone, "4" Weibo; "0" and any
    // other value, such as "7", fall back to WeChat.
    switch (channel) {
      case "0": type = ShareType.WEIXIN; break;
      case "1": type = ShareType.WEIXIN_TIMELINE; break;
      case "2": type = ShareType.QQ; break;
      case "3": type = ShareType.QZONE; break;
      case "4": type = ShareType.SINA; break;
      default: type = ShareType.WEIXIN;
    }

    Log.d("[LOGIN][Android]", "LoginPlugin#share: title = " + title
                            + ",desc = " + desc
                            + ",url = " + webUrl
                            + ",img = " + netImageUrl
                            + ",platform = " + channel);

    // Read again because the weak reference may have been cleared since the check above.
    Activity activity = activityRef.get();
    if (activity != null) {
      // The app's launcher icon resource is decoded and used as the share thumbnail.
      int resId = activity.getApplicationInfo().icon;
      Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);

      ShareArgs shareArgs = new ShareArgs.Builder(title, desc, bitmap)
                                         .setWebUrl(webUrl)
                                         .setNetImage(netImageUrl)
                                         .build();
      ShareManager.createHandler(activity, type).share(shareArgs, null);
    }

  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Log.d("[LOGIN][Android]", getClass().toString() + "#onMethodCall: " + call.method);

    // TextUtils.equals also copes with a null method name; the refusal is a channel success that
    // carries FAIL data, not a channel error.
    if (!initialized && !TextUtils.equals("init", call.method)) {
      // plugin method has not been initialized
      result.success(LoginResult.FAIL
             .addData("error_code", "-2")
             .addData("error_description", "call init method at first")
             .toMap());
      return;
    }

    Object replyValue = null;

    // Non-map arguments, even for init, get an empty-string success and trigger nothing.
    if (call.arguments instanceof Map) {
      Map args = (Map) call.arguments;
      switch (call.method) {
        case "init": {
          replyValue = initialize(args);
          break;
        }
        // These handlers receive result and reply themselves; replyValue stays null so no second
        // reply is sent below.
        case "login_acquire_mobile_code": {
          new SmsCodeRequest(args, result).execute();
          break;
        }
        case "login_verify_mobile_code": {
          new SmsVerifyLogin(args, result).execute();
          break;
        }
        case "login_third": {
          new ThirdPartyLogin(args, result, activityRef.get()).execute();
          break;
        }
        case "login_check_token": {
          new OneKeyLogin(args, result).execute();
          break;
        }
        case "do_share": {
          share(args);
          // A non-null value so that the success below fires; the outcome of the share itself is
          // not reported.
          replyValue = "";
          break;
        }
        default: {
          // notImplemented has already replied, and replyValue stays null, so no second reply is
          // sent.
          result.notImplemented();
          break;
        }
      }
    } else {
      result.success("");
      return;
    }

    // Only the init and do_share branches set replyValue.
    if (replyValue != null) {
      result.success(replyValue);
    }
  }

  class ResultListener implements PluginRegistry.ActivityResultListener {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      Log.d("[LOGIN][Android]", getClass() + "#onActivityResult: " + data);
      // Every activity result passes through here; it is forwarded only while a third-party login
      // is pending, together with the channel stored in ThirdLoginState.
      if (ThirdLoginState.getInstance().isPending()) {
        try {
          URSOauth.obtain().onActivityResult(
              ThirdLoginState.getInstance().getChannel(),
              requestCode,
              resultCode,
              data);
        } catch (Exception e) {
          // An OAuth SDK exception completes the pending login through ThirdLoginState with FAIL
          // data and error code -1.
          e.printStackTrace();
          LoginResult result = LoginResult.FAIL.addData("error_description", "URS SDK Crash")
                  .addData("error_code", "-1");
          ThirdLoginState.getInstance().complete(result.toMap());
        }
      }

      // Returning false marks the result as unconsumed, so other listeners still receive it.
      return false;
    }
  }
}
