/*
 * Robolectric tests that drive the welfare flow end to end against TestServer: the shop list for a
 * city, a shop's detail, adding the shop to the card pack, and opening its coupons. The ticket tab
 * and logout are covered too. Each test starts TestServer in setUp and finishes its pending
 * requests afterwards. Every network-backed step is awaited with TestServer.idleUntil on a visible
 * condition such as a row count or a view's visibility. Login goes either through
 * TestServer.loginApp or through loginAs, which uses UserBiz and then stores the user as the app
 * does.
 */
package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.activity.CouponActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.WelfareActivity;
import com.quanenix.ruguo.activity.WelfareDetailActivity;
import com.quanenix.ruguo.activity.fragment.TicketFragment;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Coupon;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.bean.Welfare;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.db.DaoSharedPreferences;
import com.quanenix.ruguo.widget.RestaurantView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh Robolectric application. Results shown by TestServer tables, toasts and
 * started intents are checked after the looper has been idled.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareJobsTest {

    /**
     * Runs after every test, so a request still in flight cannot reach the next test.
     */
    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    /** Paris's shops -> detail -> add (login first) -> coupons of type 0 and of type 2 in range. */
    @Test
    public void shopsDetailAddAndCoupons() {
        // Only cityid and name are set. The city travels to WelfareActivity as the "extra:city"
        // parcelable.
        City paris = new City();
        paris.cityid = "101";
        paris.name = "Paris";
        WelfareActivity shops = Robolectric.buildActivity(WelfareActivity.class,
                new Intent(App.getInstance(), WelfareActivity.class).putExtra("extra:city", paris)).setup().get();
        // The pull-to-refresh widget wraps the ListView, so rows are read from its refreshable
        // view.
        ListView list = listOf(shops);
        TestServer.idleUntil(() -> list.getCount() == 2);
        TestServer.idleFor(300); // the empty page 2 ends paging and keeps page 1
        assertEquals(2, list.getCount());
        assertEquals("Rivoli Gift Shop", ((Welfare) list.getItemAtPosition(0)).name);

        // openDetail shifts the row by the list's header count and consumes the started intent.
        WelfareDetailActivity detail = openDetail(shops, list, 0);
        ListView coupons = (ListView) detail.findViewById(R.id.list_lv);
        assertTrue(((RestaurantView) detail.findViewById(R.id.banner_bv)).getItem(0).path.endsWith("/shop_gift_1.png"));
        assertEquals("Opposite the Louvre.", text(detail, R.id.route_tv));
        assertEquals("Metro line 1", text(detail, R.id.traffic_tv));
        assertEquals("+33 1 00 00 00 11", text(detail, R.id.tel_tv));
        assertEquals("10:00-19:00", text(detail, R.id.plan_tv));
        View add = detail.findViewById(R.id.add_tv);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick(); // logged out: login first
        // next() removes the intent from Robolectric's queue, so the LoginActivity start is
        // consumed here and that activity never runs.
        assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
        User user = TestServer.loginApp("cora@example.com", "cora123", "Cora");
        // With a user now logged in, the same click sends the add request instead of starting
        // LoginActivity.
        add.performClick();
        // The add button hides once the server accepts the shop, which is the signal that the
        // request finished.
        TestServer.idleUntil(() -> add.getVisibility() == View.GONE);
        assertEquals("添加优惠券成功", ShadowToast.getTextOfLatestToast());
        // The stored card-pack row must pair this user's id with shop 501, the shop opened from
        // row 0.
        assertTrue(TestServer.server().table("cardpacks").toString()
                .contains("{\"userid\":\"" + user.userid + "\",\"shopid\":\"501\"}"));

        click(coupons, 1); // type 0 opens at once
        Intent image = next(detail);
        assertEquals("701", ((Coupon) image.getParcelableExtra("extra:coupon")).couponid);

        TestServer.setLocation(48.8615, 2.3392); // about 40 m from coupon 703's place
        click(coupons, 3);
        // A type-2 coupon waits for a location fix first, so its start is asynchronous. peek
        // leaves the intent queued for next().
        TestServer.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent bar = next(detail);
        assertEquals(CouponActivity.class.getName(), bar.getComponent().getClassName());
        // CouponActivity is built from the captured intent, because Robolectric does not start it
        // by itself.
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, bar).setup().get();
        assertEquals("Rivoli Gift Shop", text(coupon, R.id.name_tv));
        // Setting up the coupon screen records one use on the server, and its couponid must be the
        // clicked coupon 703.
        TestServer.idleUntil(() -> TestServer.server().table("couponuses").size() == 1);
        assertEquals("703", TestServer.server().table("couponuses").get(0).getAsJsonObject().get("couponid").getAsString());
    }

    /** A type-2 coupon 500 m from its place (over 200 m) shows the distance dialog and opens nothing. */
    @Test
    public void couponOutOfRange() {
        TestServer.loginApp("cora@example.com", "cora123", "Cora");
        WelfareDetailActivity detail = startDetail("501");
        detail.findViewById(R.id.add_tv).performClick();
        // The shop must be in the card pack first, otherwise the click would show the add-first
        // toast instead of the distance check.
        TestServer.idleUntil(() -> detail.findViewById(R.id.add_tv).getVisibility() == View.GONE);
        TestServer.setLocation(48.8657, 2.3390); // about 500 m north of coupon 703's place
        click((ListView) detail.findViewById(R.id.list_lv), 3);
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("卡包需要距离在200米内才可以使用", shadowOf(dialog).getMessage().toString());
        // getNextStartedActivity is null because the out-of-range click starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(0, TestServer.server().table("couponuses").size());
    }

    /** A coupon of a shop not yet in the card pack asks to add the shop first. */
    @Test
    public void couponBeforeShopAdded() {
        TestServer.loginApp("cora@example.com", "cora123", "Cora");
        WelfareDetailActivity detail = startDetail("501");
        // The shop is never added here, so even a type-0 coupon is refused.
        click((ListView) detail.findViewById(R.id.list_lv), 1);
        assertEquals("请先加入卡包", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The ticket tab lists my shops, one opens its detail, logging out empties the list. */
    @Test
    public void ticketTabListsMyShops() {
        // Uses loginAs, not TestServer.loginApp, so the account seeded with a shop in its pack is
        // the one logged in.
        loginAs("anna@example.com", "anna123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ticket_btn).performClick();
        // ticketList is null until the TicketFragment has created its view, hence the null check
        // before counting.
        TestServer.idleUntil(() -> ticketList(main) != null && ticketList(main).getCount() == 1);
        ListView list = ticketList(main);
        assertEquals("Boulangerie Lepic", ((Welfare) list.getItemAtPosition(0)).name);

        WelfareDetailActivity detail = openDetail(main, list, 0);
        assertEquals("Rue Lepic.", text(detail, R.id.route_tv));
        // GONE here shows the detail knows this shop is already in the user's pack.
        assertEquals(View.GONE, detail.findViewById(R.id.add_tv).getVisibility()); // already in the pack

        main.findViewById(R.id.user_btn).performClick();
        // The logout button belongs to the user tab's view, so it may not exist until that tab is
        // shown.
        TestServer.idleUntil(() -> main.findViewById(R.id.logout_btn) != null
                && main.findViewById(R.id.logout_btn).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.logout_btn).performClick();
        // Logout waits for confirmation, and the positive button performs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same ListView reference is reused, and the tab clears it after logout.
        TestServer.idleUntil(() -> list.getCount() == 0);
        assertFalse(App.getInstance().isLogined());
    }

    /** Logs the app in with a seeded account through UserBiz, storing it as LoginActivity does. */
    private static void loginAs(String email, String password) {
        // A one-element array lets the lambda store the result, since captured locals must be
        // effectively final.
        User[] user = new User[1];
        UserBiz biz = new UserBiz();
        // The login response carries the User in targetData.
        biz.setListener((request, response) -> user[0] = (User) response.targetData);
        biz.login(email, password);
        TestServer.idleUntil(() -> user[0] != null);
        App.getInstance().clearUserCache();
        DaoSharedPreferences.getInstance().setLoginName(email);
        DaoSharedPreferences.getInstance().setLoginPwd(password);
        App.getInstance().setUser(user[0]);
    }

    /** Starts the shop's detail as the list does and waits for its coupons. */
    private static WelfareDetailActivity startDetail(String shopid) {
        // Only shopid and a placeholder name are set, enough to open the detail as a list row
        // would.
        Welfare welfare = new Welfare();
        welfare.shopid = shopid;
        welfare.name = "shop";
        return waitCoupons(Robolectric.buildActivity(WelfareDetailActivity.class,
                new Intent(App.getInstance(), WelfareDetailActivity.class).putExtra("extra:welfare", welfare)).setup().get());
    }

    /**
     * List positions count header views, so item 0 of a list with one header is clicked at
     * position 1.
     */
    private static WelfareDetailActivity openDetail(Activity from, ListView list, int position) {
        click(list, position + list.getHeaderViewsCount());
        Intent intent = next(from);
        assertEquals(WelfareDetailActivity.class.getName(), intent.getComponent().getClassName());
        return waitCoupons(Robolectric.buildActivity(WelfareDetailActivity.class, intent).setup().get());
    }

    /**
     * Waits until the coupon list holds more rows than its headers, meaning at least one coupon
     * has loaded.
     */
    private static WelfareDetailActivity waitCoupons(WelfareDetailActivity detail) {
        ListView coupons = (ListView) detail.findViewById(R.id.list_lv);
        TestServer.idleUntil(() -> coupons.getCount() > coupons.getHeaderViewsCount());
        return detail;
    }

    private static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list_lv)).getRefreshableView();
    }

    /**
     * Returns null when no TicketFragment with a created view is attached yet.
     */
    private static ListView ticketList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TicketFragment && f.getView() != null) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.list_lv)).getRefreshableView();
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        // getChildAt indexes only the visible children, so the adapter position is offset by the
        // first visible one. A row off screen gives a null view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Consuming read: each call returns the next started intent once, or null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
