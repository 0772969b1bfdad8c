/*
 * Registers the device's alias with the JPush SDK, forwards activity resume and pause to it, and
 * builds the notification style from sound and vibration flags. The flags are saved to the
 * "jpush_state" preferences before the builder is registered, so getJpushSound and getJpushVibrate
 * read back what setNotificationStyle last chose. Setting an alias calls init itself and resumes
 * push afterwards.
 */
package com.quanenix.ruguo.jpush;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quanenix.lib.utils.LogUtil;
import com.quanenix.ruguo.R;

import java.util.Set;

public class JpushUtil {
    /**
     * Goes through setAlias with an empty string, so clearing takes the same init, retry and
     * resume path as setting.
     */
    public static void cleanAlias(Context context){
        setAlias(context, "");
    }
    /**
     * 设置jpush别名，类似昵称，唯一标识，可以根据id  sn之类的来定
     *
     * @param context
     * @param alias
     */
    public static void setAlias(final Context context,final String alias){
        // A null alias or context returns before JPush is touched; the empty string from
        // cleanAlias passes this check.
        if (alias == null || context == null)
            return;
        JPushInterface.init(context); // 初始化 JPush
        JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
        // Tags are passed as null, so only the alias is set; the outcome arrives later in
        // gotResult rather than as a return value.
        JPushInterface.setAliasAndTags(context, alias, null, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tag) {
                String logs ;
                // Code 0 is logged as success, 6002 schedules a retry, and every other code is
                // logged as a failure at info level with no retry.
                switch (responseCode) {
                    case 0:
                        logs = "Set tag and alias success, alias = " + alias + "; tags = " + tag;
                        LogUtil.info(getClass(), logs);
                        break;
                    case 6002:
                        // 设置失败时，1秒后重试
                        new Thread(){
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(1000);
                                    // Here alias is the callback's parameter, not the outer
                                    // argument; the retry re-runs all of setAlias, including init
                                    // and resumePush, and another 6002 starts another one-second
                                    // retry thread.
                                    setAlias(context, alias);
                                    LogUtil.info(getClass(), "reset");
                                } catch (InterruptedException e) {
                                    LogUtil.error(getClass(), e.getMessage());
                                }
                            }
                        }.start();
                        break;
                    default:
                        logs = "Failed with errorCode = " + responseCode + " alias = " + alias + "; tags = " + tag;
                        LogUtil.info(getClass(), logs);
                }
            }
        });
        JPushInterface.resumePush(context); // 恢复推送服务
    }

    /**
     * 分析第三方统计调用方法 推送相关  也需要开启分析统计
     * 应该在每个activity 的 onresume 里调用onResume 或者 onStart  onPause 方法实现
     */
    public static void onResume(Context context){
        JPushInterface.onResume(context);
    }


    /**
     * 分析第三方统计调用方法 推送相关 也需要开启分析统计应该在每个activity 的 onpause 里调用onPause 或者 onStop
     * @param context
     */
    public static void onPause(Context context){
        JPushInterface.onPause(context);
    }

    /**
     * 设置通知栏样式，是否为有声音震动
     * @param context
     * @param isSound   是否有声音
     * @param isVibrate 是否震动
     */
    public static void setNotificationStyle(Context context, boolean isSound, boolean isVibrate) {
        // Saving comes first, and commit writes synchronously, so the getters reflect the new
        // choice before the builder is even registered.
        saveJpushVoice(context, isSound, isVibrate);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        // Lights are included in every branch, and sound and vibration are added per flag; e.g.
        // isSound true and isVibrate false gives DEFAULT_SOUND | DEFAULT_LIGHTS.
        if(isSound && isVibrate){
            builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为铃声、震动、呼吸灯闪烁都要
        }else if(isSound){
            builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS; // 设置为铃声和呼吸灯闪烁
        }else if(isVibrate){
            builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为震动和呼吸灯闪烁
        }else{
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS; // 设置为状态闪光
        }
        // Registered under builder id 1; calling this again registers a new builder under the same
        // id.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
    private static void saveJpushVoice(Context context, Boolean isSound, Boolean isVibrate){
        SharedPreferences share = context.getSharedPreferences("jpush_state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("isSound", isSound);
        editor.putBoolean("isVibrate", isVibrate);
        editor.commit();
    }
    public static boolean getJpushSound(Context context){
        SharedPreferences share = context.getSharedPreferences("jpush_state", Context.MODE_PRIVATE);
        // Both getters default to true when nothing has been saved, so sound and vibration count
        // as on until setNotificationStyle first runs.
        return share.getBoolean("isSound", true);
    }
    public static boolean getJpushVibrate(Context context){
        SharedPreferences share = context.getSharedPreferences("jpush_state", Context.MODE_PRIVATE);
        return share.getBoolean("isVibrate", true);
    }
}
