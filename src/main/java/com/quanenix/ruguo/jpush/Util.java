/*
 * Reports, from the activities App currently tracks, whether MainActivity is present, or whether
 * SplashActivity or LoginActivity is, to tell a running app from one not yet logged in.
 */
package com.quanenix.ruguo.jpush;

import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.SplashActivity;
import com.quanenix.ruguo.app.App;

class Util {
    public static boolean isRunning(){
        return containActivity(MainActivity.class);
    }
    public static boolean isRunningButNotLogin(){
        return containActivity(SplashActivity.class) || containActivity(LoginActivity.class);
    }
    public static boolean containActivity(Class<?> clazz){
        return App.getInstance().containActivity(clazz);
    }
}
