// Plain stand-in for JPush Android's cn.jpush.android.api.JPushInterface (the SDK is not served).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the alias, tags and notification builders it is given; there is no push server, so
 * setAliasAndTags answers its callback with 0 (success) on the main thread.
 */
public class JPushInterface {
    private static String sAlias;
    private static Set<String> sTags;
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<>();

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * A null alias or null tags leave the kept value unchanged, as in the SDK.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (alias != null)
            sAlias = alias;
        if (tags != null)
            sTags = tags;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static void resumePush(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        sBuilders.put(builderId, builder);
    }

    /** The alias last set. */
    public static String getAlias() {
        return sAlias;
    }

    /** The tags last set. */
    public static Set<String> getTags() {
        return sTags;
    }
}
