/*
 * Builds account requests: register, email login, login by type and id, password reset and change,
 * sendCode, profile read and update, and footprints. Each call builds a fresh body and passes it
 * to the inherited doPost with the expected result class. When building the JSON fails, the error
 * is logged through LogUtil and the request is still sent with whatever was put.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.lib.utils.LogUtil;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.FootprintsInfo;
import com.quanenix.ruguo.bean.SmsCode;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.base.HttpBiz;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBiz extends HttpBiz {

    /**
     * register and the email login send the same two keys to different endpoints, and both expect
     * a User back.
     */
    public void register(String email, String password) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("email", email);
            parts.put("password", password);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/register.html", parts, User.class);
    }

    public void login(String email, String password) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("email", email);
            parts.put("password", password);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/login.html", parts, User.class);
    }

    /**
     * Delegates with a null nickname and avatar. org.json's put removes a key whose value is null,
     * so this body carries only type and id.
     */
    public void login(int type, String id) {
        login(type, id, null, null);
    }

    /**
     * The avatar argument is sent under the key portrait, the same key updateUserInfo uses. Both
     * overloads share the endpoint of the email login.
     */
    public void login(int type, String id, String nickname, String avatar) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("type", type);
            parts.put("id", id);
            parts.put("nickname", nickname);
            parts.put("portrait", avatar);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/login.html", parts, User.class);
    }

    /**
     * Sends email, new password and emailcode together. A null emailcode would be dropped from the
     * body by put.
     */
    public void resetPassword(String email, String password, String emailcode) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("email", email);
            parts.put("password", password);
            parts.put("emailcode", emailcode);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/resetPassword.html", parts, String.class);
    }

    public void sendCode(String email) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("email", email);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/sendCode.html", parts, SmsCode.class);
    }

    // 获取用戶信息
    public void getUserInfo() {
        // The body is empty, so the request carries no user id of its own.
        HttpParams parts = new HttpParams();
        doPost("https://www.tripguide.example/mobile/user/info.html", parts, User.class);
    }

    // 更新个人信息
    public void updateUserInfo(String portrait, String nickname) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("portrait", portrait);
            parts.put("nickname", nickname);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/updateInfo.html", parts, String.class);
    }

    // 修改密码
    public void updatePassword(String oldpassword, String password) {
        // Uses HttpParams.addJsonParam rather than a JSONObject, so no JSONException handling is
        // needed here.
        HttpParams parts = new HttpParams();
        parts.addJsonParam("oldpassword", oldpassword);
        parts.addJsonParam("password", password);
        doPost("https://www.tripguide.example/mobile/user/updatePassword.html", parts, String.class);
    }

    public void footprintList() {
        HttpParams parts = new HttpParams();
        doPost("https://www.tripguide.example/mobile/user/footprintlist.html", parts, FootprintsInfo.class);
    }

    /**
     * latlng goes out as one string in whatever format the caller built, and the reply is parsed
     * as a City.
     */
    public void addFootprint(String latlng) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("latlng", latlng);
        } catch (JSONException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        doPost("https://www.tripguide.example/mobile/user/addfootprint.html", parts, City.class);
    }
}
