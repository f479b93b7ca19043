/*
 * Receives the loaded cover image for a push and posts the notification with it as the large icon.
 * PushManager's failure listener calls onResourceReady with null, and the notification is then
 * posted without a picture. The notification id is the one PushManager reserved when the image
 * load began.
 */
package com.netease.gulu.push;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.netease.cm.core.module.image.internal.ResourceCallback;

public class NotificationImageTarget implements ResourceCallback {

    /**
     * Kept from the moment the load began, so the notification posted later matches the id that
     * PushManager may have recorded as a message notification.
     */
    private int mNotificationId;
    private PushBean pushBean;
    private Context mContext;
    private NotificationManager notificationManager;

    NotificationImageTarget(int notificationId, PushBean pushBean, Context mContext, NotificationManager notificationManager) {
        this.mNotificationId = notificationId;
        this.pushBean = pushBean;
        this.mContext = mContext;
        this.notificationManager = notificationManager;
    }

    @Override
    public void onResourceReady(Drawable resource) {
        if (notificationManager != null && mContext != null && pushBean != null) {
            NotificationCompat.Builder builder = PushManager.getInstance().getNotificationBuilder(notificationManager, mContext, pushBean);

            // Only a GlideBitmapDrawable yields a bitmap; any other drawable, or null, gives a
            // text-only notification.
            if (resource instanceof GlideBitmapDrawable) {
                //将获取到的resource转化成Bitmap
                Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                if (bitmap != null && builder != null) {
                    builder.setLargeIcon(bitmap);
                }
            }
            if (notificationManager != null && builder != null) {
                notificationManager.notify(mNotificationId, builder.build());
            }
        }
    }
}
