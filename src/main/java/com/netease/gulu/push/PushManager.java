package com.netease.gulu.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.failure.Failure;
import com.netease.cm.core.module.image.internal.RequestListener;
import com.netease.cm.core.module.image.internal.ResourceCallback;
import com.netease.gulu.BaseApplication;
import com.netease.gulu.R;
import com.netease.share.util.EncodeUtil;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static final String TAG = "PushManager";

    /**
     * On Android O and later this channel is created on every builder call; recreating an existing
     * channel id leaves it in place.
     */
    private static final String CHANNEL_ID_DEFAULT = "默认";
    private static final String CHANNEL_NAME_DEFAULT = "默认分组";

    private static final String GuluSchema = "gulu";
    private static final String GuluProtocolMessage = "message";

    @SuppressLint("StaticFieldLeak")
    private static PushManager instance;

    /**
     * Incremented before each notification, so the first id is 1; ids are unique only within this
     * process.
     */
    private int mNotificationId = 0;
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Ids of posted message pushes, emptied by tryClearAllMsgNotifications.
     */
    private List<Integer> msgNotifyIds = new ArrayList<>();

    public static PushManager getInstance(){
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private PushManager() {
        mContext = BaseApplication.getInstance();
    }

    void showNotification(final PushBean pushBean) {
        if (pushBean == null) {
            return;
        }
        Log.i(TAG, "showNotification, bean = " + pushBean.toString());
        // Fetched on the first showNotification; until then tryClearAllMsgNotifications has
        // nothing to cancel with and does nothing.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The id is reserved now and passed to the image target, because the image may arrive
        // after later pushes have moved the counter on.
        mNotificationId++;
        if (isMessagePush(pushBean.scheme)) {
            msgNotifyIds.add(mNotificationId);
        }
        if (TextUtils.isEmpty(pushBean.cover)) {
            mNotificationManager.notify(mNotificationId, getNotificationBuilder(mNotificationManager, mContext, pushBean).build());
        } else {
            CoreManager.getImageModule().load(pushBean.cover).addListener(new RequestListener<String>() {
                @Override
                public void onLoadStarted() {

                }

                @Override
                public boolean onLoadFailed(String model, ResourceCallback target, Failure e) {
                    if (target != null) {
                        target.onResourceReady(null);
                    }
                    return true;
                }

                @Override
                public boolean onLoadSuccess(String model, ResourceCallback target, boolean isFromMemoryCache) {
                    return false;
                }
            }).into(new NotificationImageTarget(mNotificationId, pushBean, mContext, mNotificationManager));
        }
    }

    /**
     * Returns null only for a null bean; otherwise the builder is ready except for the optional
     * large icon.
     */
    NotificationCompat.Builder getNotificationBuilder(NotificationManager notificationManager, Context context, PushBean pushBean) {
        if (pushBean == null) {
            return null;
        }
        NotificationCompat.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_DEFAULT,
                    CHANNEL_NAME_DEFAULT, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(pushBean.title) //设置标题
                .setContentText(pushBean.content) //消息内容
                .setSmallIcon(R.mipmap.icon) //设置通知小ICON
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(getPushPendingIntent(pushBean))
                .setAutoCancel(true);
        return builder;
    }

    private PendingIntent getPushPendingIntent(PushBean pushBean) {
        if (pushBean == null) {
            return null;
        }
        Intent intent = new Intent(mContext, PushActivity.class);
        intent.putExtra("push_data_template", EncodeUtil.encode(pushBean));
        // The current time modulo Integer.MAX_VALUE gives each notification its own request code,
        // so FLAG_UPDATE_CURRENT does not replace the extras of earlier notifications' intents;
        // two created in the same millisecond would share one.
        int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        return PendingIntent.getActivity(mContext, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only a message-scheme push clears anything; every recorded id is cancelled and then
     * forgotten.
     */
    void tryClearAllMsgNotifications(String scheme) {
        if (isMessagePush(scheme)) {
            if (mNotificationManager != null) {
                for (int notifyId : msgNotifyIds) {
                    mNotificationManager.cancel(notifyId);
                }
                msgNotifyIds.clear();
            }
        }
    }

    private boolean isMessagePush(String pushScheme) {
        boolean result = false;
        if (!TextUtils.isEmpty(pushScheme)) {
            Uri uri = Uri.parse(pushScheme);
            if (TextUtils.equals(uri.getScheme(), GuluSchema)
                    && TextUtils.equals(uri.getHost(), GuluProtocolMessage)) {
                result = true;
            }
        }
        return result;
    }
}
