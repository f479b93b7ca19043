/*
 * Opens MainActivity for a launched push and, when the push's scheme marks it as a message push,
 * cancels every message notification this process recorded.
 */
package com.netease.gulu.push;

import android.content.Intent;

import com.netease.cm.push.AbsPushActivity;
import com.netease.gulu.MainActivity;

import java.util.Map;

public class PushActivity extends AbsPushActivity {

    @Override
    protected void onLaunch(boolean fromRing, Map<String, Object> data, String explicitMsg) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        startActivity(launchIntent);
        PushBean pushBean = PushBean.getPushBean(data);
        if (pushBean != null) {
            // tryClearAllMsgNotifications acts only on message-scheme pushes; other schemes leave
            // notifications in place.
            PushManager.getInstance().tryClearAllMsgNotifications(pushBean.scheme);
        }
    }
}
