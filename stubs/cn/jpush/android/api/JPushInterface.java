// Plain stand-in for JPush Android's cn.jpush.android.api.JPushInterface (the SDK is not served).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Keeps the alias it is given; there is no push server, so setAliasAndTags answers its callback
 * with 0 (success) on the main thread, and no push ever comes to be styled by a notification builder.
 */
public class JPushInterface {
    private static String sAlias;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        sAlias = alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static void resumePush(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
    }

    /** The alias last set. */
    public static String getAlias() {
        return sAlias;
    }
}
