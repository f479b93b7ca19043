/*
 * Entry points a caller uses: start authorization for a chosen channel with a callback, forward
 * activity results, and log out, either for one channel or through the older overloads that take
 * no channel.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;

import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.AuthConfig;

/**
 * Third-party authorization as URSOauth offers it.
 */
public interface IAuth {

    void authorize(Activity context, AuthConfig.AuthChannel useChannel, URSAPICallback callback, String... args);

    @Deprecated
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityResult(AuthConfig.AuthChannel useChannel, int requestCode, int resultCode, Intent data);

    void logout();

    void logout(AuthConfig.AuthChannel useChannel);
}
