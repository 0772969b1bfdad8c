/*
 * Robolectric tests that drive the account screens end to end against the in-process test server:
 * local field checks, login by email and through WeChat, Weibo and QQ, registration with avatar
 * and nickname, password reset with its code timer, profile edits and password change. Each test
 * starts real activities, types into their fields, clicks, then idles the main looper until a
 * toast, a closed screen or a view's text shows the outcome. Results are checked against the
 * server's users table, the stored preferences and App's login user. setUp and finishRequests
 * bracket every test through TestServer.
 */
package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanenix.lib.croper.CropImageActivity;
import com.quanenix.ruguo.activity.ForgetActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.RegisterActivity;
import com.quanenix.ruguo.activity.RegisterExtraAcitivity;
import com.quanenix.ruguo.activity.SplashActivity;
import com.quanenix.ruguo.activity.UserInfoActivity;
import com.quanenix.ruguo.activity.UserModifyActivity;
import com.quanenix.ruguo.activity.fragment.UserFragment;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.db.DaoSharedPreferences;
import com.quanenix.ruguo.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tripserver.TripServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    /**
     * Each refuse call adds to what earlier calls typed on the same screen, so the input builds up
     * step by step: nothing, then a bad email, then a good email with no password, and so on.
     * Every refusal must be a local check whose toast shows at once, with no idling.
     */
    @Test
    public void fieldChecksRefuseBeforeAnythingIsSent() {
        LoginActivity login = start(LoginActivity.class);
        refuse(login, R.id.login_btn, R.string.login_account_hint);
        refuse(login, R.id.login_btn, R.string.login_account_right_hint, R.id.account_et, "anna");
        refuse(login, R.id.login_btn, R.string.login_psw_hint, R.id.account_et, "anna@example.com");
        RegisterActivity reg = start(RegisterActivity.class);
        refuse(reg, R.id.register_btn, R.string.login_account_hint);
        refuse(reg, R.id.register_btn, R.string.login_account_right_hint, R.id.account_et, "carl");
        refuse(reg, R.id.register_btn, R.string.login_psw_hint, R.id.account_et, "carl@example.com");
        // A five-character password is refused with the length message.
        refuse(reg, R.id.register_btn, R.string.pwd_length_limit, R.id.psw_et, "12345");
        ForgetActivity forget = start(ForgetActivity.class);
        refuse(forget, R.id.get_tv, R.string.login_account_hint);
        refuse(forget, R.id.next_tv, R.string.login_account_hint);
        refuse(forget, R.id.get_tv, R.string.login_account_right_hint, R.id.account_et, "anna");
        // The bad email typed for get_tv is still in the field, so next_tv refuses it too.
        refuse(forget, R.id.next_tv, R.string.login_account_right_hint);
        refuse(forget, R.id.next_tv, R.string.login_psw_hint, R.id.account_et, "anna@example.com");
        refuse(forget, R.id.next_tv, R.string.pwd_length_limit, R.id.psw_et, "12345");
        refuse(forget, R.id.next_tv, R.string.please_input_enmail_code, R.id.psw_et, "anna456");
        UserModifyActivity modify = start(UserModifyActivity.class);
        refuse(modify, R.id.yes_btn, R.string.psw_old_hint);
        refuse(modify, R.id.yes_btn, R.string.psw_new_hint, R.id.psw_old_et, "anna123");
        // a sent request would have shown its screen's loading dialog
        TestServer.idleFor(200);
        // getLatestDialog is null only if no screen in this test opened any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Each wrong input reaches the server, and the reply's error text must come up as the toast.
     */
    @Test
    public void refusalsShowTheServersMessage() {
        LoginActivity login = start(LoginActivity.class);
        send(login, R.id.login_btn, "wrong email or password", R.id.account_et, "anna@example.com", R.id.psw_et, "wrong1");
        // After a refused login the screen stays open and nobody is logged in.
        assertFalse(login.isFinishing() || App.getInstance().isLogined());
        ForgetActivity forget = start(ForgetActivity.class);
        send(forget, R.id.next_tv, "wrong email code",
                R.id.account_et, "anna@example.com", R.id.psw_et, "anna456", R.id.code_et, "123456");
        assertFalse(forget.isFinishing());
        TestServer.loginApp("eve@example.com", "eve123", "Eve");
        send(start(UserModifyActivity.class), R.id.yes_btn, "wrong old password",
                R.id.psw_old_et, "nope12", R.id.psw_new_et, "eve456");
        // The refused change leaves the stored password as it was.
        assertEquals("eve123", serverUser("eve@example.com", "password"));
    }

    /**
     * The me tab shows the login prompt until a login succeeds, then the nickname the server
     * returns.
     */
    @Test
    public void loginStoresCredentialsTellsTheMeTabAndOpensRegisterAndForget() {
        MainActivity main = start(MainActivity.class);
        View me = meTab(main);
        assertEquals(str(R.string.login_remind), text(me.findViewById(R.id.name_tv)));
        me.findViewById(R.id.user_info_tv).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.register_btn).performClick();
        assertEquals(RegisterActivity.class.getName(), nextClass(login));
        login.findViewById(R.id.forget_btn).performClick();
        assertEquals(ForgetActivity.class.getName(), nextClass(login));

        // A null message means waiting for the login screen to close.
        send(login, R.id.login_btn, null, R.id.account_et, "anna@example.com", R.id.psw_et, "anna123");
        assertEquals("anna@example.com", prefs().getLoginName());
        assertEquals("anna123", prefs().getLoginPwd());
        TestServer.idleUntil(() -> "Anna".equals(text(me.findViewById(R.id.name_tv))));
        // getNextStartedActivity removes what it returns, so the register and forget intents are
        // already gone, and closing after login starts nothing more.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Each platform's reply is played without its app: WeChat through WXEntryActivity built from a
     * reply intent, Weibo and QQ as results for the request LoginActivity started.
     */
    @Test
    public void weChatWeiboAndQqLogInWithTheOpenIdThatComesBack() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.weixin_btn).performClick();
        assertEquals(WXAPIFactory.ACTION_SEND_REQ, shadowOf(login).getNextStartedActivity().getAction());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.createReplyIntent(login, resp)).setup();
        // Login type 0 is WeChat; the open id and nickname expected are the ones the test server
        // gives for code c1.
        assertLoggedIn(login, 0, "wx_c1", "WeChat c1");
        login = start(LoginActivity.class);
        login.findViewById(R.id.weixin_btn).performClick();
        resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "denied";
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.createReplyIntent(login, resp)).setup();
        assertEquals("denied", toast()); // a refused login is the login's error, not a share's

        login = start(LoginActivity.class);
        login.findViewById(R.id.weibo_btn).performClick();
        shadowOf(login).receiveResult(forResult(login), Activity.RESULT_OK, new Intent().putExtra("uid", "wb7")
                .putExtra("token", "t7").putExtra("nickname", "Wei Bo"));
        // Login type 1 is Weibo, with the uid as open id.
        assertLoggedIn(login, 1, "wb7", "Wei Bo");

        login = start(LoginActivity.class);
        login.findViewById(R.id.qq_btn).performClick();
        shadowOf(login).receiveResult(forResult(login), Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"qq9\",\"nickname\":\"Q Q\"}"));
        assertLoggedIn(login, 2, "qq9", "Q Q");
    }

    /**
     * Registering leads to the extra screen, which proposes a nickname and takes an avatar before
     * opening the main screen logged in.
     */
    @Test
    public void registerThenAvatarAndNicknameLeadToMainLoggedIn() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        send(reg, R.id.register_btn, null, R.id.account_et, "carl@example.com", R.id.psw_et, "carl123");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is closed with the reply
        RegisterExtraAcitivity extra = next(reg, RegisterExtraAcitivity.class);
        String nickname = text(extra.findViewById(R.id.name_et));
        // The proposed nickname is the new_nickname string followed by four lowercase letters or
        // digits.
        assertTrue(nickname, nickname.matches(str(R.string.new_nickname) + "[a-z0-9]{4}"));
        pickAvatar(extra);
        send(extra, R.id.next_btn, null);
        assertEquals(MainActivity.class.getName(), nextClass(extra));
        // the one main screen comes back (onNewIntent), with the screens above it closed
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                extra.getPackageManager().getActivityInfo(new ComponentName(extra, MainActivity.class), 0).launchMode);
        assertSaved("carl@example.com", nickname);
        // The password is kept too, for the next automatic login.
        assertEquals("carl123", prefs().getLoginPwd());
    }

    @Test
    public void forgetSendsCodeLocksSixtySecondsAndResets() {
        ForgetActivity forget = start(ForgetActivity.class);
        TextView get = forget.findViewById(R.id.get_tv), code = forget.findViewById(R.id.code_et);
        type(forget, R.id.account_et, "anna@example.com");
        get.performClick();
        TestServer.idleUntil(() -> code.length() > 0);
        // In this development build the screen fills the code field and toasts the code; both must
        // equal the code the server last sent.
        assertEquals(TestServer.server().lastCode("anna@example.com"), text(code));
        assertEquals(text(code), toast());
        // The button shows the seconds left; reading it rather than assuming 60 allows for time
        // that has already passed.
        int left = seconds(get);
        idleClock(5);
        // Five seconds of looper time lower the count by exactly five, e.g. 60 to 55.
        assertEquals(left - 5, seconds(get));
        get.performClick();
        // A click while counting is refused with the seconds left.
        assertEquals(str(R.string.try_again_code_interval, String.valueOf(left - 5)), toast());
        idleClock(60);
        // Sixty more seconds end the countdown and bring back the button's first text.
        assertEquals(str(R.string.register_get), text(get));

        // Email and code stay from above; only the new password is typed.
        send(forget, R.id.next_tv, str(R.string.modify_succ), R.id.psw_et, "anna456");
        assertTrue(forget.isFinishing());
        assertEquals("anna456", serverUser("anna@example.com", "password"));
    }

    @Test
    public void profileShowsStoredThenServerUserAndSavesAvatarAndNickname() throws IOException {
        User user = TestServer.loginApp("dora@example.com", "dora123", "Dora");
        user.nickname = "Old";
        // A stale nickname is stored so the screen first shows local data and then the server's.
        App.getInstance().setUser(user);
        MainActivity main = start(MainActivity.class);
        View me = meTab(main);
        me.findViewById(R.id.user_info_tv).performClick();
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).create();
        UserInfoActivity info = c.get();
        TextView name = info.findViewById(R.id.name_et);
        // After create alone the stored user is shown; the server's user arrives only once the
        // screen is started and resumed.
        assertEquals("Old", text(name));
        c.start().resume().visible();
        TestServer.idleUntil(() -> "Dora".equals(text(name)));

        // A one-character nickname is refused locally.
        refuse(info, R.id.save_btn, R.string.register_right_nickname, R.id.name_et, "D");
        type(info, R.id.name_et, "Dora Lee");
        TestServer.server().failOnce("/mobile/user/updateInfo.html"); // a failed save keeps no upload
        info.findViewById(R.id.save_btn).performClick();
        // Waits for the toast ending in the server's failure text; the screen stays open for a
        // second try.
        TestServer.idleUntil(() -> String.valueOf(toast()).endsWith("failed once"));
        // The avatar is picked only now, so the saved one comes from the second attempt.
        pickAvatar(info);
        send(info, R.id.save_btn, str(R.string.modify_succ));
        assertTrue(info.isFinishing());
        assertSaved("dora@example.com", "Dora Lee");
        TestServer.idleUntil(() -> "Dora Lee".equals(text(me.findViewById(R.id.name_tv))));
    }

    @Test
    public void passwordChangeIsSentAndTheNewOneLogsIn() {
        TestServer.loginApp("eve@example.com", "eve123", "Eve");
        send(start(UserModifyActivity.class), R.id.yes_btn, str(R.string.modify_succ),
                R.id.psw_old_et, "eve123", R.id.psw_new_et, "eve456");
        // The preferences hold the new password, so SplashActivity's automatic login must succeed
        // with it.
        assertEquals("eve456", prefs().getLoginPwd());
        // the next start logs in again with it
        SplashActivity splash = start(SplashActivity.class);
        // Waits until the splash screen has started its next screen, by which time the app must be
        // logged in.
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(App.getInstance().isLogined());
    }

    /** Plays the album (a PNG written here) and runs the crop screen from its recorded intent. */
    private static void pickAvatar(Activity screen) throws IOException {
        screen.findViewById(R.id.avatar_iv).performClick();
        // Item 1 of the picture source dialog is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = forResult(screen);
        File png = new File(screen.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 300 by 200 PNG written to the cache dir serves as the album's answer.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = forResult(screen);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The done button is found by position, as the second child of the crop layout's root; its
        // label is checked so a layout change fails here rather than clicking the wrong view.
        View done = ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("完成", text(done));
        done.performClick();
        // The crop screen's own result code and intent go back to the screen that asked.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The server and the app hold the nickname and the uploaded avatar. */
    private static void assertSaved(String email, String nickname) {
        String portrait = serverUser(email, "portrait");
        // An uploaded avatar lives under the test server's upload path.
        assertTrue(portrait, portrait.startsWith(TripServer.HOST + "/upload/"));
        assertEquals(portrait, App.getInstance().getLoginUser().portrait);
        assertEquals(nickname, serverUser(email, "nickname"));
        assertEquals(nickname, App.getInstance().getLoginUser().nickname);
    }

    private static void assertLoggedIn(LoginActivity login, int type, String openId, String nickname) {
        // The login screen closes once the server replies; then type, open id and nickname must be
        // stored and the main screen started.
        TestServer.idleUntil(login::isFinishing);
        assertEquals(type, prefs().getLoginType());
        assertEquals(openId, prefs().getLoginOpenId());
        assertEquals(nickname, App.getInstance().getLoginUser().nickname);
        assertEquals(MainActivity.class.getName(), nextClass(login));
    }

    /** Fills the fields (id, text, ...), clicks button and expects message at once. */
    private static void refuse(Activity screen, int button, int message, Object... fields) {
        // fields alternate view id and text.
        type(screen, fields);
        screen.findViewById(button).performClick();
        assertEquals(str(message), toast());
    }

    /** Fills the fields, clicks button and waits for message (null: for the screen to close). */
    private static void send(Activity screen, int button, String message, Object... fields) {
        type(screen, fields);
        screen.findViewById(button).performClick();
        // Idles until the screen closes when message is null, otherwise until the latest toast
        // equals message.
        TestServer.idleUntil(() -> message == null ? screen.isFinishing() : message.equals(toast()));
    }

    private static void type(Activity screen, Object... fields) {
        // Steps two at a time over id and text pairs.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the intent targets cls, then builds that screen from it so its extras arrive.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String nextClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent forResult(Activity from) {
        // Takes the next for-result intent so a result can be delivered against it.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.user_btn).performClick();
        // Idles so the tab's fragment transaction has run before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no me tab");
    }

    private static String serverUser(String email, String key) {
        // Searches the test server's users table by email; an unknown email fails the test.
        for (JsonElement u : TestServer.server().table("users")) {
            JsonObject o = u.getAsJsonObject();
            if (o.has("email") && email.equals(o.get("email").getAsString())) {
                return o.get(key).getAsString();
            }
        }
        throw new AssertionError("no user " + email);
    }

    private static void idleClock(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int seconds(View button) {
        // Keeps only the digits of the button text, e.g. "55s" gives 55.
        return Integer.parseInt(text(button).replaceAll("\\D", ""));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String toast() {
        // The latest toast's text, or null if no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private static DaoSharedPreferences prefs() {
        return DaoSharedPreferences.getInstance();
    }

    private static String str(int id, Object... args) {
        return App.getInstance().getString(id, args);
    }
}
