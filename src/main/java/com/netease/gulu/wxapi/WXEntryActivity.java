package com.netease.gulu.wxapi;

import com.netease.cm.login.activity.AbsWxEntryActivity;

/**
 * The activity WeChat answers to (it starts &lt;package&gt;.wxapi.WXEntryActivity): login and share
 * answers.
 */
public class WXEntryActivity extends AbsWxEntryActivity {
}
