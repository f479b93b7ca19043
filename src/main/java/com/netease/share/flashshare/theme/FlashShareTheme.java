/*
 * Maps each theme key to the view that shows it. The view is created once together with the enum
 * constant, and getView returns that same object on every call.
 */
package com.netease.share.flashshare.theme;

import com.netease.share.flashshare.FlashShareViewContract;
import com.netease.share.flashshare.theme.classic.ThemeDialogFragment;

/**
 * 支持的主题
 * 如果没有，可以往这个里面添加，否则 FlashShare 不支持展示对应的主题
 */
public enum FlashShareTheme {
    CLASSIC(0, new ThemeDialogFragment()),
    ;

    private final int key;
    private final FlashShareViewContract.View view;

    FlashShareTheme(int key, FlashShareViewContract.View view) {
        this.key = key;
        this.view = view;
    }

    public int getKey() {
        return key;
    }

    public FlashShareViewContract.View getView() {
        return view;
    }
}
