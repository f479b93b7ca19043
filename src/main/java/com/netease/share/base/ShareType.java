/*
 * Lists the supported targets, each with a numeric key that ShareManager compares and a display
 * name shown in the unavailable-platform toast.
 */
package com.netease.share.base;

/**
 * 分享的类型
 */
public enum ShareType {
    WEIXIN(1, "微信"),
    WEIXIN_TIMELINE(2, "微信朋友圈"),
    QQ(3, "QQ"),
    QZONE(4, "QQ空间"),
    SINA(5, "新浪"),
    YIXIN(6, "易信"),
    YIXIN_TIMELINE(7, "易信朋友圈"),
    ;

    private int key;
    private String type;

    public int getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    ShareType (int key, String type) {
        this.key = key;
        this.type = type;
    }
}
