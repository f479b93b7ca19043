/*
 * Holds the single pending third-party login while the user is away in another app. begin stores
 * the Flutter result and channel and marks the login pending, and complete answers that result
 * once, then clears all three.
 */
package com.netease.cm.login.handler;

import com.netease.oauth.expose.AuthConfig;

import io.flutter.plugin.common.MethodChannel;

public class ThirdLoginState {
    private boolean pending = false;
    private MethodChannel.Result result;
    private AuthConfig.AuthChannel channel;
    private static ThirdLoginState instance;

    private ThirdLoginState(){}

    /**
     * Created lazily on the first call, after which every caller shares the one instance.
     */
    public static ThirdLoginState getInstance(){
        if(instance == null){
            instance = new ThirdLoginState();
        }
        return instance;
    }

    public boolean isPending(){
        return pending;
    }

    public void setPending(boolean pending){
        this.pending = pending;
    }

    public void begin(MethodChannel.Result result,AuthConfig.AuthChannel channel){
        this.result = result;
        this.channel = channel;
        setPending(true);
    }

    public void complete(Object response){
        // After a complete the result is null, so a second complete sends nothing.
        if(result != null)
            result.success(response);
        setPending(false);
        result = null;
        channel = null;
    }

    public AuthConfig.AuthChannel getChannel() {
        return channel;
    }
}
