// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): how the SDK builds its
// notifications.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusbarIcon;

    public void setmStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }
}
