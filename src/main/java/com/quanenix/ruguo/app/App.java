/*
 * Application subclass that holds process-wide state: a database access object, plus cached copies
 * of the logged-in user, the selected city, the device id and the location. User, city and device
 * id are read lazily from DaoSharedPreferences on first access. The setters write them back
 * through it, which keeps memory and preferences in step as long as callers use these methods. The
 * database object is created in init and closed in onDestory, which also clears the static
 * instance.
 */
package com.quanenix.ruguo.app;

import android.location.Location;
import android.text.TextUtils;

import com.quanenix.lib.app.BaseApplication;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.constants.AppConfig;
import com.quanenix.ruguo.db.Dao;
import com.quanenix.ruguo.db.DaoSharedPreferences;
import com.quanenix.ruguo.db.IDao;

import java.io.File;

public class App extends BaseApplication {

    /**
     * Set in init and cleared in onDestory.
     */
    private static App sInstance;

    private IDao mDao;

    private String mDeviceId;

    private User mUser;

    private City mCity;

    private Location mLocation;

    @Override
    protected void init() {
        sInstance = this;
        // Built from the application context. Once onDestory has run, getDao returns null.
        mDao = new Dao(getApplicationContext());
    }

    public static App getInstance() {
        if (null == sInstance) {
            sInstance = new App();
        }
        return sInstance;
    }

    @Override
    protected void onDestory() {
        // The null guard makes a repeated call harmless.
        if (null != mDao) {
            mDao.closeDb();
            mDao = null;
        }
        sInstance = null;
    }

    public IDao getDao() {
        return mDao;
    }

    /**
     * 获取声音存储目录
     */
    public String getVoiceDir() {
        StringBuffer sb = new StringBuffer();
        // Without a root dir the path falls back to "/sdcard/<packageName>/voice"; otherwise it is
        // "<root>/voice".
        if (getRootDir() != null) {
            sb.append(getRootDir());
            sb.append(File.separator);
        } else {
            sb.append(File.separator);
            sb.append("sdcard");
            sb.append(File.separator);
            sb.append(getPackageName());
            sb.append(File.separator);
        }
        sb.append("voice");
        return sb.toString();
    }

    @Override
    protected String getCrashLogDir() {
        StringBuffer sb = new StringBuffer();
        // Yields "<projectDir>/log", using the base class's project directory.
        sb.append(getProjectDir());
        sb.append(File.separator);
        sb.append("log");
        return sb.toString();
    }

    @Override
    protected boolean isDebugModel() {
        // Debug mode is on exactly when AppConfig.PRODUCTION_MODEL is false.
        return !AppConfig.PRODUCTION_MODEL;
    }

    /**
     * 清除用户信息缓存
     */
    public void clearUserCache() {
        // Clears saved credentials and the stored user. mUser is reset so the next getLoginUser reads
        // preferences again.
        DaoSharedPreferences.getInstance().setLoginPwd("");
        DaoSharedPreferences.getInstance().setLoginName("");
        // The open-id entry is cleared only for LOGIN_TYPE_DEFAULT.
        DaoSharedPreferences.getInstance().setLoginOpenId(DaoSharedPreferences.LOGIN_TYPE_DEFAULT, "");

        DaoSharedPreferences.getInstance().setUser(null);

        mUser = null;
    }

    /**
     * 获取设备ID
     */
    public String getUniqueDeviceId() {
        // An empty result is not cached, so preferences are read again on each call until a
        // non-empty id is stored.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = DaoSharedPreferences.getInstance().getDeviceId();
        }
        return mDeviceId;
    }

    /**
     * 判断用户是否已经登陆
     */
    public boolean isLogined() {
        // True only when a user is cached or stored and its userid is non-empty.
        return !TextUtils.isEmpty(getLoginUserId());
    }

    /**
     * 获取用户ID
     */
    public String getLoginUserId() {
        // The second getLoginUser call returns the instance cached by the first.
        return (null == getLoginUser()) ? null : getLoginUser().userid;
    }

    /**
     * 获取用户信息
     */
    public User getLoginUser() {
        if (mUser == null) {
            mUser = DaoSharedPreferences.getInstance().getUser();
        }
        return mUser;
    }

    public void setUser(User user) {
        // Updates the cache and preferences together. Passing null clears both, as clearUserCache
        // does.
        mUser = user;
        DaoSharedPreferences.getInstance().setUser(user);
    }

    /**
     * 获取当前城市
     */
    public City getCity() {
        // Cached like getLoginUser. saveCity updates memory and preferences together.
        if (mCity == null) {
            mCity = DaoSharedPreferences.getInstance().getSelectCity();
        }
        return mCity;
    }

    public void saveCity(City city) {
        mCity = city;
        DaoSharedPreferences.getInstance().setSelectCity(city);
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        // Kept only in memory; unlike user and city, it is never written to preferences.
        mLocation = location;
    }
}
