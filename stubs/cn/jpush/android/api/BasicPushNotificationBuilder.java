// Plain stand-in for JPush Android's cn.jpush.android.api.BasicPushNotificationBuilder (the SDK is not served).
package cn.jpush.android.api;

import android.content.Context;

/**
 * Notification style of pushes: the status bar icon and the Notification.DEFAULT_* flags.
 */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
