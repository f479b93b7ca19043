/*
 * Holds the text fields of a push payload, read from its data map by key.
 */
package com.netease.gulu.push;

import java.util.Map;

public class PushBean {

    String title;
    String content;
    String messageId;
    String scheme;
    String cover;

    /**
     * Returns null for a null map. A value that is not a String throws ClassCastException, which
     * is caught: fields read before it keep their values and later ones stay null, e.g. a numeric
     * "messageId" leaves title and content set but messageId, scheme and cover null.
     */
    static PushBean getPushBean(Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        PushBean pushBean = new PushBean();
        try {
            pushBean.title = (String) data.get("title");
            pushBean.content = (String) data.get("content");
            pushBean.messageId = (String) data.get("messageId");
            pushBean.scheme = (String) data.get("scheme");
            pushBean.cover = (String) data.get("cover");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushBean;
    }

    @Override
    public String toString() {
        return "title=" + title + ", content=" + content + ", messageId=" + messageId +
                ", scheme=" + scheme + ", cover=" + cover;
    }
}
