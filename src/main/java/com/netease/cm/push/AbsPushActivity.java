/*
 * Short-lived launch activity that turns its starting intent into a request for PushPlugin and
 * then closes itself. A data URI in the intent wins over push extras, and the JSON in
 * push_data_template is used only when there is no URI.
 */
package com.netease.cm.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsPushActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getData() != null) {
            String scheme = getIntent().getData().toString();
            HashMap<String, Object> data = new HashMap<>();
            data.put("scheme", scheme);
            performSchemaAction(data, "on_launch_scheme");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String extra = intent.getStringExtra("push_data_template");
                // A missing or empty extra sends nothing, but the activity still finishes.
                if (!TextUtils.isEmpty(extra)) {
                    Map<String, Object> pushData = PushUtils.parseJsonToMap(extra);
                    performSchemaAction(pushData, "on_launch_push");
                }
            }
        }
        finish();
    }

    private void performSchemaAction(Map<String, Object> data, String type) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("data", data);
        request.put("type", type);
        // onLaunch gets true when the request was cached because no plugin instance exists yet.
        onLaunch(PushPlugin.dispatchOrCache(request), data, type);
    }

    /**
     * 启动数据交给插件之后回调
     *
     * @param cached 为true 表示插件尚未挂载，数据已被缓存
     */
    protected abstract void onLaunch(boolean cached, Map<String, Object> data, String type);
}
