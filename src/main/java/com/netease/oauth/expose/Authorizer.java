/*
 * Contract that each channel authorizer meets: start a login, take the activity result, log out,
 * release, and expose its config and vendor object.
 */
package com.netease.oauth.expose;

import android.app.Activity;
import android.content.Intent;

/**
 * One third-party channel's authorization; T is the vendor object behind it.
 */
public interface Authorizer<T> {

    void authorize(Activity activity, String... args);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout();

    void release();

    AuthConfig getAuthConfig();

    T get();
}
