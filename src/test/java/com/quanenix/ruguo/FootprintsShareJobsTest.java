/*
 * Robolectric tests that drive the main screen's footprints and me tabs, and FootprintsActivity,
 * against TestServer. They check the logged-out header leading to login, lit cities, cached routes
 * being replaced by fetched ones, the city map, route detail, and the share intents sent to Weibo
 * and WeChat. They also check that WeChat's reply becomes a toast and that the push alias is set.
 * Navigation goes one intent at a time: next takes the intent the current screen started and
 * checks its target class, and start builds that activity from the same intent so its extras carry
 * over.
 */
package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.android.airmapview.AirMapView;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.activity.FootprintsActivity;
import com.quanenix.ruguo.activity.FootprintsRouteActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.MapActivity;
import com.quanenix.ruguo.activity.RouteDetailActivity;
import com.quanenix.ruguo.activity.UserInfoActivity;
import com.quanenix.ruguo.activity.fragment.FootprintsFragment;
import com.quanenix.ruguo.activity.fragment.UserFragment;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.jpush.JpushUtil;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanenix.ruguo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class FootprintsShareJobsTest {

    /**
     * Paired with setUp below, so every test runs between TestServer.setUp and
     * TestServer.finishRequests.
     */
    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    /** Footprints tab: login from the header, lit cities, profile, a city's routes, map, detail, share. */
    @Test
    public void footprintsTabShowsLitCitiesAndTheirRoutes() {
        // setup() takes the activity through create, start, resume and visible, so the tab buttons
        // are laid out and respond to performClick.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.footprints_btn).performClick();
        // Gives the tab's first load time to finish; nobody is logged in yet, so the header must
        // still show the please_login text.
        TestServer.idleFor(100);
        View tab = fragment(main, FootprintsFragment.class).getView();
        TextView name = (TextView) tab.findViewById(R.id.nickname_tv);
        assertEquals(main.getString(R.string.please_login), name.getText().toString());

        // logged out, the header opens the login; logging in there fills the tab
        tab.findViewById(R.id.avatar_iv).performClick();
        // The login screen is built from the intent the avatar click started. Its login reply
        // fills the tab view that is already held in tab and name, so those views are not looked
        // up again.
        Activity login = start(next(main, LoginActivity.class));
        ((TextView) login.findViewById(R.id.account_et)).setText("anna@example.com");
        ((TextView) login.findViewById(R.id.psw_et)).setText("anna123");
        login.findViewById(R.id.login_btn).performClick();
        // Rows are counted on the inner ListView that the pull-to-refresh wrapper holds, not on
        // the wrapper.
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.list_lv)).getRefreshableView();
        // The nickname and empty-text checks below only hold once the two city rows have arrived.
        TestServer.idleUntil(() -> list.getCount() == 2);
        assertEquals("Anna", name.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.no_content_tv).getVisibility());

        // Once logged in, the same nickname opens UserInfoActivity instead of the login screen.
        name.performClick();
        next(main, UserInfoActivity.class);

        // The intent for row 1 is kept but not started yet, so the route cache for city 101 can be
        // seeded before the route screen reads it when it is created.
        clickRow(list, 1);
        Intent routes = next(main, FootprintsRouteActivity.class);
        Route cached = new Route();
        cached.viewspotid = "1001";
        cached.name = "Cached walk";
        App.getInstance().getDao().addRoute("101", Collections.singletonList(cached));
        Activity routeScreen;
        ListView routeList;
        synchronized (TestServer.server()) {
            // the server can't answer while this lock is held: the cached routes show first
            routeScreen = start(routes);
            routeList = ((PullToRefreshListView) routeScreen.findViewById(R.id.list_lv)).getRefreshableView();
            assertEquals("Cached walk", ((Route) routeList.getItemAtPosition(0)).name);
            routeScreen.findViewById(R.id.map_btn).performClick();
            // While only the cached route is shown, the map button starts no activity.
            assertNull(shadowOf(routeScreen).getNextStartedActivity());
        }
        assertEquals("Paris", ((TextView) routeScreen.findViewById(R.id.title_tv)).getText().toString());
        // Once the lock is released the server's two routes replace the cached one. The DAO then
        // holds exactly 2 routes for city 101, so the single cached entry was overwritten rather
        // than added to.
        TestServer.idleUntil(() -> routeList.getCount() == 2);
        assertEquals("Louvre Highlights", ((Route) routeList.getItemAtPosition(0)).name);
        assertEquals(2, App.getInstance().getDao().getRoute("101").size());
        routeScreen.findViewById(R.id.map_btn).performClick();
        // The map is started from the route screen, so its intent is taken from routeScreen and
        // not from main.
        Activity map = start(next(routeScreen, MapActivity.class)); // opens on the lit city
        TestServer.idleFor(100);
        assertEquals("Paris", ((TextView) map.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(48.8566, ((AirMapView) map.findViewById(R.id.map_mv)).getCenter().latitude, 1e-9);
        clickRow(routeList, 0);
        next(routeScreen, RouteDetailActivity.class);

        // share goes out with the footprints' share url (here to Weibo)
        tab.findViewById(R.id.share_btn).performClick();
        // The tab is a fragment of main, so the share intent chosen in the dialog is recorded on
        // main.
        chooseShare(2);
        Intent weibo = shadowOf(main).getNextStartedActivity();
        assertEquals(WeiboShareSDK.ACTION_SHARE, weibo.getAction());
        // Only the end of the text is compared, because the share URL is built on the server host.
        assertTrue(weibo.getStringExtra("text").endsWith("/share/footprints/1.html"));
    }

    /** Extra: a user with no lit city sees "no content" (FootprintsActivity). */
    @Test
    public void userWithoutFootprintsSeesNoContent() {
        // Logs in without the login screen; this user has no lit city.
        TestServer.loginApp("new@example.com", "new123", "Neo");
        FootprintsActivity screen = Robolectric.buildActivity(FootprintsActivity.class).setup().get();
        TextView empty = (TextView) screen.findViewById(R.id.no_content_tv);
        TestServer.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Neo", ((TextView) screen.findViewById(R.id.nickname_tv)).getText().toString());
        // One row is still counted with no city lit, so the empty state is judged by no_content_tv
        // and not by the count.
        assertEquals(1, ((PullToRefreshListView) screen.findViewById(R.id.list_lv)).getRefreshableView().getCount());
    }

    /** The me tab's share goes to WeChat, and WeChat's reply reaches the user as a toast. */
    @Test
    public void shareToWeixinReportsTheResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_btn).performClick();
        TestServer.idleFor(100);
        fragment(main, UserFragment.class).getView().findViewById(R.id.share_btn).performClick();
        chooseShare(0);
        Intent wx = shadowOf(main).getNextStartedActivity();
        assertEquals(WXAPIFactory.ACTION_SEND_REQ, wx.getAction());
        // Chooser item 0 must send to the chat scene, not to moments.
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.getIntExtra("scene", -1));

        // play WeChat: it answers the share with success
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The reply carries the request's transaction so WXEntryActivity can match it to the share
        // that was sent.
        resp.transaction = wx.getStringExtra("transaction");
        // The reply intent is delivered the way WeChat would deliver it: as the launch intent of
        // WXEntryActivity, which handles it during setup.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WXAPIFactory.createReplyIntent(main, resp)).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // After showing the result, the entry screen closes itself.
        assertTrue(entry.isFinishing());
    }

    /** The main screen sets the device id as the push alias. */
    @Test
    public void mainSetsDeviceIdAsPushAlias() {
        // The alias is cleared first, so whatever alias is read afterwards can only have been set
        // by MainActivity.
        JpushUtil.cleanAlias(App.getInstance());
        Robolectric.buildActivity(MainActivity.class).setup();
        String deviceId = App.getInstance().getUniqueDeviceId();
        // A non-empty id keeps the equality below from passing on two empty values.
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, JPushInterface.getAlias());
    }

    /**
     * Returns the first fragment of type cls found in the support manager, and fails the test if
     * none is attached.
     */
    private static Fragment fragment(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The next started activity, which must be cls. */
    private static Intent next(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Comparing the component's class name makes the test fail when a screen opens the wrong
        // activity, not only when it opens none.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The activity class is read back from the intent's component, so one helper can start any
     * screen. A missing class becomes an AssertionError, which keeps the callers free of checked
     * exceptions.
     */
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void clickRow(ListView list, int position) {
        // The row view comes from the adapter with a null convertView, so rows that are not laid
        // out on screen can still be clicked. The id passed is the adapter's own item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Picks a channel of the share dialog: 0 WeChat chat, 1 moments, 2 Weibo, 3 QQ. */
    private static void chooseShare(int which) {
        // The latest dialog must be the share AlertDialog. The position is also passed as the item
        // id, which is fine for a plain item list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }
}
