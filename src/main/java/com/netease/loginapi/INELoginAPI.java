package com.netease.loginapi;

import com.netease.loginapi.expose.vo.AuthAccessToken;

/**
 * The account server's calls. Each answers later, on the main thread, to the URSAPICallback it was
 * built with; errors also go to the global error handlers. Every call but requestInitMobApp first
 * inits the SDK when no init has succeeded.
 */
public interface INELoginAPI {

    /**
     * Registers the app with the server; the id and key it gives land in NEConfig.
     */
    void requestInitMobApp();

    /**
     * Answers the URSAccount of NEConfig's token.
     */
    void requestCheckToken();

    /**
     * Has the server text a code to the number; a locked number is refused with a SmsUnlockCode.
     */
    void aquireSmsCode(String mobile);

    /**
     * Logs in with the code texted to the number: answers the URSAccount, whose token lands in
     * NEConfig. The tag comes back with the answer.
     */
    void vertifySmsCode(String mobile, String code, Object tag);

    /**
     * Logs in with a third party's token (channel codes as in the oauth AuthChannel): answers an
     * OauthToken, whose token lands in NEConfig. A token whose object is a URSException (a failed
     * authorization) answers that error.
     */
    void exchangeOAuthToken(int channel, AuthAccessToken token);
}
