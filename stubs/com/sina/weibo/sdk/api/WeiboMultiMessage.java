// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves (only an 11.x
// with another API is): only the members the project calls.
package com.sina.weibo.sdk.api;

/**
 * What a Weibo share posts: text, a link and an image.
 */
public class WeiboMultiMessage {
    public String title;
    public String text;
    public String actionUrl;
    public String imageUrl;
}
