/*
 * Keeps small per-user settings in one private SharedPreferences file: token strings, the user
 * profile as JSON, login name, password and third-party open id, first-time flags, a device id,
 * the home banner path and the selected city. A lazily created singleton holds the preferences
 * object and one editor that every setter reuses, and each setter calls commit so the write
 * finishes before it returns. Objects are stored as JSON through JsonParse, while the password and
 * open id are stored Base64-encoded and decoded on read.
 */
package com.quanenix.ruguo.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.quanenix.lib.http.parse.JsonParse;
import com.quanenix.lib.utils.BASE64;
import com.quanenix.lib.utils.UUIDUtil;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.User;

/**
 * 本地模块配置
 */
public class DaoSharedPreferences {
	/**
	 * Preference file name, which keeps these values apart from other preference files of the app.
	 */
	private static final String NAME = "DbConfig";

	private static final String LOGIN_NAME = "login_name";
	private static final String LOGIN_PWD = "user_pwd";
	private static final String LOGIN_TYPE = "user_type";
	private static final String LOGIN_OPEN_ID = "user_open_id";
	public static final int LOGIN_TYPE_DEFAULT = -1;
	private static final String IS_FIRST_LOGIN = "is_first_login";
	private static final String DEVICE_ID = "device_id";
	private static final String USER_ID = "user_id";
	private static final String CURRENT_TOKEN_CODE = "current_token_code";
	private static final String CURRENT_TOKEN_INFO = "current_token_info";
	private static final String HOME_BANNER = "home_banner";
	private static final String IS_FIRST_COMMENT = "is_first_comment";
	private static final String NICK_NAME = "nick_name";
	private static final String USER_INFO = "user_info";
	private static final String IS_FIRST_OPEN = "is_first_open";
	private static final String SELECT_CITY = "select_city";
	private static DaoSharedPreferences sInstance;

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	/**
	 * The fields are set only if App already has an instance, and the cached singleton keeps
	 * whatever this finds, so App must exist before the first getInstance call.
	 */
	private DaoSharedPreferences() {
		if(App.getInstance() != null){
			mPreferences = App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
			mEditor = mPreferences.edit();
		}
	}

	/**
	 * Created on the first call and reused for every later one.
	 */
	public static DaoSharedPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new DaoSharedPreferences();
		}
		return sInstance;
	}

	// token相关=======================================================================
	/**
	 * 与服务器交互用的口令
	 */
	public String getCurrentTokenCode() {
		return mPreferences.getString(CURRENT_TOKEN_CODE, null);
	}

	public void setCurrentTokenInfo(String tokenInfo) {
		mEditor.putString(CURRENT_TOKEN_INFO, tokenInfo);
		mEditor.commit();
	}

	public String getCurrentTokenInfo() {
		return mPreferences.getString(CURRENT_TOKEN_INFO, null);
	}

	public void setCurrentTokenCode(String tokenCode) {
		mEditor.putString(CURRENT_TOKEN_CODE, tokenCode);
		mEditor.commit();
	}

	/**
	 * 本地用户信息
	 */
	public User getUser() {
		String userStr = mPreferences.getString(USER_INFO, null);
		if (!TextUtils.isEmpty(userStr)) {
			return JsonParse.parse(userStr, User.class);
		} else {
			return null;
		}
	}

	/**
	 * Saves a copy of the user with userid blanked as JSON and keeps the id under its own key, so
	 * getUser returns a user whose userid is empty and getUserId supplies the id. A null user
	 * stores an empty string, which makes getUser return null, and a null id.
	 */
	public void setUser(User user) {
		String userStr = "";
		if (user != null) {
			User tUser = user.clone();
			tUser.userid = "";
			userStr = JsonParse.toJson(tUser);
		}
		mEditor.putString(USER_INFO, userStr);
		mEditor.putString(USER_ID, user != null ? user.userid : null);
		mEditor.commit();
	}

	// user相关===================================================
	/**
	 * 服务器用于确认用户的唯一标示
	 */
	public String getUserId() {
		return mPreferences.getString(USER_ID, null);
	}

	/**
	 * 登录名
	 */
	public String getLoginName() {
		return mPreferences.getString(LOGIN_NAME, null);
	}

	public void setLoginName(String loginName) {
		mEditor.putString(LOGIN_NAME, loginName);
		mEditor.commit();
	}

	/**
	 * 登录密码
	 */
	public String getLoginPwd() {
		// An empty stored value is returned unchanged; anything else is Base64-decoded with the
		// platform default charset, matching getBytes in setLoginPwd.
		String userPwd = mPreferences.getString(LOGIN_PWD, null);
		if (!TextUtils.isEmpty(userPwd)) {
			userPwd = new String(BASE64.decode(userPwd));
		}
		return userPwd;
	}

	public void setLoginPwd(String pwd) {
		// A null or empty password is stored as an empty string, so getLoginPwd then returns an
		// empty string rather than null.
		mEditor.putString(LOGIN_PWD, TextUtils.isEmpty(pwd) ? "" : BASE64.encode(pwd.getBytes()));
		mEditor.commit();
	}

	/**
	 * 登录的三方类型
	 */
	public int getLoginType() {
		// Returns LOGIN_TYPE_DEFAULT, -1, until setLoginOpenId stores a type.
		return mPreferences.getInt(LOGIN_TYPE, LOGIN_TYPE_DEFAULT);
	}

	/**
	 * 登录的三方用户id
	 */
	public String getLoginOpenId() {
		String openId = mPreferences.getString(LOGIN_OPEN_ID, null);
		if (!TextUtils.isEmpty(openId)) {
			openId = new String(BASE64.decode(openId));
		}
		return openId;
	}

	/**
	 * The type and the open id are written in one commit, and the id is Base64-encoded like the
	 * password.
	 */
	public void setLoginOpenId(int loginType, String openId) {
		mEditor.putInt(LOGIN_TYPE, loginType);
		mEditor.putString(LOGIN_OPEN_ID, TextUtils.isEmpty(openId) ? "" : BASE64.encode(openId.getBytes()));
		mEditor.commit();
	}

	/**
	 * 是否是第一次登录
	 */
	public boolean isFirstLogin() {
		// Defaults to true until a value is stored, as the other first-time flags here do.
		return mPreferences.getBoolean(IS_FIRST_LOGIN, true);
	}

	public void setIsFirstLogin(boolean isFirstLogin) {
		mEditor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
		mEditor.commit();
	}

	/**
	 * 返回这台设备的唯一id
	 */
	public String getDeviceId() {
		// Creates the id on the first call and persists it, then always reads it back from
		// preferences. For example, with no stored id and a non-empty ANDROID_ID, that value is
		// saved and returned on this and every later call.
		String deviceId = mPreferences.getString(DEVICE_ID, null);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = createBaseUUID();
			setDeviceId(deviceId);
		}
		return mPreferences.getString(DEVICE_ID, "");
	}

	/**
	 * Prefers the platform ANDROID_ID and falls back to a generated UUID when it is empty.
	 */
	protected String createBaseUUID() {
		String uuid = getAndroidId();
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUIDUtil.generateUUID();
		}
		return uuid;
	}

	protected String getAndroidId() {
		return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private void setDeviceId(String deviceId) {
		mEditor.putString(DEVICE_ID, deviceId);
		mEditor.commit();
	}
	
	/**
	 * 主页banner
	 */
	public String getHomeBanner(){
		// Defaults to an empty string, while most other string getters here default to null.
		return mPreferences.getString(HOME_BANNER,"");
	}
	
	/**
	 * 设置主页banner
	 */
	public void setHomeBanner(String path){
		mEditor.putString(HOME_BANNER,path);
		mEditor.commit();
	}
	
	/**
	 * 是否第一次评论
	 */
	public boolean getIsFirstComment(){
		return mPreferences.getBoolean(IS_FIRST_COMMENT, true);
	}
	
	/**
	 * 设置是否第一次评论
	 */
	public void setIsFirstComment(boolean isFirstComment ){
		mEditor.putBoolean(IS_FIRST_COMMENT, isFirstComment);
		mEditor.commit();
	}
	
	/**
	 * 昵称
	 */
	public String getNickName(){
		return mPreferences.getString(NICK_NAME, null);
	}
	
	/**
	 * 设置昵称
	 */
	public void setNickName(String nickName ){
		mEditor.putString(NICK_NAME, nickName);
		mEditor.commit();
	}
	
	public boolean getIsFirstOpen(){
		return mPreferences.getBoolean(IS_FIRST_OPEN, true);
	}
	public void setIsFirstOpen(Boolean isFirstOpen ){
		mEditor.putBoolean(IS_FIRST_OPEN, isFirstOpen);
		mEditor.commit();
	}

	/**
	 * 城市
	 */
	public City getSelectCity() {
		// Returns null when nothing, or an empty string, is stored.
		String cityStr = mPreferences.getString(SELECT_CITY, null);
		if (!TextUtils.isEmpty(cityStr)) {
			return JsonParse.parse(cityStr, City.class);
		} else {
			return null;
		}
	}
	
	public void setSelectCity(City city) {
		// Stores the JSON of whatever city is passed, replacing the previous selection.
		String cityStr = JsonParse.toJson(city);
		mEditor.putString(SELECT_CITY, cityStr);
		mEditor.commit();
	}
	
}
