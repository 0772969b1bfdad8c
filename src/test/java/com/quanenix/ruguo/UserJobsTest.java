package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.activity.AboutActivity;
import com.quanenix.ruguo.activity.CommentDetailActivity;
import com.quanenix.ruguo.activity.ImageViewActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.MessageActivity;
import com.quanenix.ruguo.activity.SettingActivity;
import com.quanenix.ruguo.activity.UserModifyActivity;
import com.quanenix.ruguo.activity.WebActivity;
import com.quanenix.ruguo.activity.fragment.FootprintsFragment;
import com.quanenix.ruguo.activity.fragment.UserFragment;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.CommentBiz;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.db.DaoSharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    @Test
    public void meTabShowsCountersAndOpensEachItem() throws Exception {
        loginAnna();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_btn).performClick();
        View me = fragment(main, UserFragment.class).getView();
        TestServer.idleUntil(() -> text(me, R.id.unread_tv).equals(str(R.string.user_unread_num, 1)));
        assertEquals("Anna", text(me, R.id.name_tv));
        assertEquals(str(R.string.user_light_num, 1), text(me, R.id.light_tv));

        assertOpens(main, me, R.id.message_btn, MessageActivity.class);
        assertOpens(main, me, R.id.password_btn, UserModifyActivity.class);
        assertOpens(main, me, R.id.about_btn, AboutActivity.class);
        me.findViewById(R.id.share_btn).performClick();
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // clear cache, after its confirmation, empties the project folder
        File voice = new File(App.getInstance().getVoiceDir(), "1.wav");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[] {1});
        me.findViewById(R.id.cache_btn).performClick();
        confirm();
        assertFalse(new File(App.getInstance().getProjectDir()).exists());
        assertEquals(str(R.string.user_cache_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutOnMeTabIsSeenByFootprintsTab() {
        loginAnna();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.footprints_btn).performClick();
        main.findViewById(R.id.user_btn).performClick();
        View footprints = fragment(main, FootprintsFragment.class).getView();
        View me = fragment(main, UserFragment.class).getView();
        TestServer.idleUntil(() -> text(me, R.id.unread_tv).equals(str(R.string.user_unread_num, 1)));
        assertEquals("Anna", text(footprints, R.id.nickname_tv));

        me.findViewById(R.id.logout_btn).performClick();
        confirm();
        TestServer.idleFor(100);
        assertFalse(App.getInstance().isLogined());
        assertEquals(str(R.string.please_login), text(footprints, R.id.nickname_tv));
        PullToRefreshListView pull = footprints.findViewById(R.id.list_lv);
        pull.setRefreshing(); // logged out: nothing to load, the refresh ends at once
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);
        assertEquals(str(R.string.login_remind), text(me, R.id.name_tv));
        assertEquals(str(R.string.user_unread_num, 0), text(me, R.id.unread_tv));
        assertEquals(View.GONE, me.findViewById(R.id.logout_btn).getVisibility());
    }

    @Test
    public void settingsOfferTheSameItems() {
        loginAnna();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = setting.getWindow().getDecorView();
        assertOpens(setting, root, R.id.password_btn, UserModifyActivity.class);
        assertOpens(setting, root, R.id.about_btn, AboutActivity.class);
        setting.findViewById(R.id.logout_btn).performClick();
        confirm();
        assertFalse(App.getInstance().isLogined());
        assertEquals(View.GONE, setting.findViewById(R.id.logout_btn).getVisibility());
    }

    @Test
    public void newerVersionPromptsThenDownloadsAndOpensThePackage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the me tab's version check prompts again; this time the update is accepted
        main.findViewById(R.id.user_btn).performClick();
        fragment(main, UserFragment.class).getView().findViewById(R.id.version_btn).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
        confirm();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        File apk = new File(open.getData().getPath());
        assertEquals("tripguide-2.0.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sameVersionDoesNotPrompt() {
        // the installed app already is the server's version 2
        shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo(App.getInstance().getPackageName()).versionCode = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_btn).performClick();
        fragment(main, UserFragment.class).getView().findViewById(R.id.version_btn).performClick();
        TestServer.idleUntil(() -> str(R.string.user_version_newest).equals(ShadowToast.getTextOfLatestToast()));
        TestServer.idleFor(300); // the start check's reply has come too
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void messagesListMyCommentsAndRepliesInPages() {
        loginAnna();
        CommentBiz biz = new CommentBiz();
        AtomicInteger posted = new AtomicInteger();
        biz.setListener((request, response) -> posted.incrementAndGet());
        for (int i = 0; i < 10; i++) {
            biz.remarkViewspot("1002", 4, "note " + i, null);
        }
        TestServer.idleUntil(() -> posted.get() == 10);

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pager = messages.findViewById(R.id.viewPage);
        ListView comments = list(pager, 0);
        TestServer.idleUntil(() -> comments.getCount() == 10);
        comments.setSelection(9);
        TestServer.idleUntil(() -> comments.getCount() == 11);

        messages.findViewById(R.id.reply_cb).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView replies = list(pager, 1);
        TestServer.idleUntil(() -> replies.getCount() == 1);
        assertEquals("801", ((Comment) replies.getItemAtPosition(0)).remarkid);
        assertEquals("Louvre Highlights", ((TextView) replies.getChildAt(0).findViewById(R.id.form_tv)).getText().toString());
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("801", ((Comment) detail.getParcelableExtra("extra:comment")).remarkid);

        pager.setCurrentItem(0);
        assertTrue(((RadioButton) messages.findViewById(R.id.comment_rb)).isChecked());
    }

    @Test
    public void aboutWebAndImageScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(str(R.string.about_version_info, "1.0"), ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

        String page = "http://www.tripguide.example/share/route/1001.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("extra:url", page)).setup().get();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_wv)).getLastLoadedUrl());

        ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent().putExtra("extra:url", "http://www.tripguide.example/files/img/paris.png")).setup().get();
        ImageView iv = image.findViewById(R.id.image_iv);
        TestServer.idleUntil(() -> iv.getDrawable() != null);
        iv.performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void crashWritesLogAndEndsTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        File logDir = new File(App.getInstance().getProjectDir(), "log");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));

        // another test's late background thread may have left a log of its own: find this one
        boolean logged = false;
        for (File log : logDir.listFiles()) {
            logged |= new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom");
        }
        assertTrue(logged);
        assertTrue(main.isFinishing() && about.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void loginAnna() {
        UserBiz biz = new UserBiz();
        biz.setListener((request, response) -> App.getInstance().setUser((User) response.targetData));
        biz.login("anna@example.com", "anna123");
        TestServer.idleUntil(() -> App.getInstance().isLogined());
        DaoSharedPreferences.getInstance().setLoginName("anna@example.com");
        DaoSharedPreferences.getInstance().setLoginPwd("anna123");
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleFor(50);
    }

    private static void assertOpens(Activity activity, View root, int id, Class<?> screen) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        TestServer.idleFor(50);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static ListView list(ViewPager pager, int page) {
        return ((PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.list_lv)).getRefreshableView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String str(int id, Object... args) {
        return App.getInstance().getString(id, args);
    }
}
