/*
 * Configures Sina Weibo sign-in with the shared app key, secret and scope plus a redirect URL, and
 * fixes the channel to SINAWEIBO.
 */
package com.netease.oauth.expose;

public class SinaWeiboAuthConfig extends AuthConfig {

    public static final String DEFAULT_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Unlike the other constants this one is not final, so any code can reassign it at run time.
     */
    public static int SINA_ACTIVITY_REQUEST_CODE = 32973;

    public static final String SINA_DEFAULT_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    private String redirectURL;

    /**
     * Falls back to SINA_DEFAULT_SCOPE, a comma-separated list of scope names, when the caller
     * gives no scope.
     */
    public SinaWeiboAuthConfig(String appKey, String appSecrect, String redirectURL) {
        this(appKey,appSecrect,SINA_DEFAULT_SCOPE, redirectURL);
    }

    public SinaWeiboAuthConfig(String appKey, String appSecrect, String scope, String redirectURL) {
        super(appKey, appSecrect, scope);
        this.redirectURL = redirectURL;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.SINAWEIBO;
    }
}
