/*
 * One cell of the share menu: a label, a drawable resource id for the icon, and the ShareType the
 * dialog passes to FlashShare when the cell is tapped.
 */
package com.netease.share.flashshare.theme;

import com.netease.share.base.ShareType;

/**
 * 分享的主题项
 */
public class ThemeItem {
    private String name;        // 当前主题名称
    private int iconRes;        // 图标的ID
    private ShareType shareType;

    public ThemeItem(String name, int iconRes, ShareType shareType) {
        this.name = name;
        this.iconRes = iconRes;
        this.shareType = shareType;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ShareType getShareType() {
        return shareType;
    }
}
