package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.ruguo.activity.City1Activity;
import com.quanenix.ruguo.activity.FindActivity;
import com.quanenix.ruguo.activity.GuideActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.SearchActivity;
import com.quanenix.ruguo.activity.SplashActivity;
import com.quanenix.ruguo.activity.fragment.CityFragment;
import com.quanenix.ruguo.activity.fragment.FootprintsFragment;
import com.quanenix.ruguo.activity.fragment.TicketFragment;
import com.quanenix.ruguo.activity.fragment.UserFragment;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.Country;
import com.quanenix.ruguo.db.DaoSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Start (splash, guide), the main tabs, the city choice, from the launcher intent on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    /** A stored login the server accepts; first open -> guide; start button and back key -> main. */
    @Test
    public void splashLogsInAgainThenGuideGoesToMain() {
        TestServer.loginApp("cara@example.com", "cara123", "Cara");
        Intent toGuide = next(launch());
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        assertTrue(App.getInstance().isLogined());
        assertEquals("Cara", App.getInstance().getLoginUser().nickname);
        assertEquals(2, version(toGuide).versionCode);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        assertFalse(DaoSharedPreferences.getInstance().getIsFirstOpen());
        // the start button is on the last page, which the automatic scroll brings in
        String start = guide.getString(R.string.guide_view_start);
        TestServer.idleUntil(() -> findButton(guide.getWindow().getDecorView(), start) != null);
        findButton(guide.getWindow().getDecorView(), start).performClick();
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(2, version(toMain).versionCode);
        assertTrue(guide.isFinishing());

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** A stored login the server refuses: the splash waits out and goes on logged out to main. */
    @Test
    public void refusedLoginStillReachesMain() {
        TestServer.loginApp("dan@example.com", "dan123", "Dan");
        DaoSharedPreferences.getInstance().setLoginPwd("wrong");
        DaoSharedPreferences.getInstance().setIsFirstOpen(false);
        Intent toMain = next(launch());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertFalse(App.getInstance().isLogined());
        assertEquals(2, version(toMain).versionCode);
    }

    /** Update prompt, the four tabs (ticket asks a logged-out user to log in), back twice exits. */
    @Test
    public void mainTabsAndExit() {
        DaoSharedPreferences.getInstance().setIsFirstOpen(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(launch())).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本 2.0", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertShown(main, CityFragment.class);

        tab(main, R.id.footprints_btn);
        assertShown(main, FootprintsFragment.class);
        tab(main, R.id.ticket_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertShown(main, CityFragment.class);
        assertTrue(main.findViewById(R.id.find_btn).isSelected());
        tab(main, R.id.user_btn);
        assertShown(main, UserFragment.class);
        TestServer.loginApp("eve@example.com", "eve123", "Eve");
        tab(main, R.id.ticket_btn);
        assertShown(main, TicketFragment.class);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.sys_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Cached list, then the server's with hot cities first; country, city, search, login; City1Activity. */
    @Test
    public void cityChoice() {
        CityList cached = new CityList();
        cached.hotcitys = new ArrayList<>();
        Country country = new Country();
        country.countryid = "9";
        country.name = "Cacheland";
        City old = new City();
        old.cityid = "901";
        old.name = "Oldtown";
        country.citys = Collections.singletonList(old);
        cached.countrys = Collections.singletonList(country);
        App.getInstance().getDao().addCountry(cached);
        DaoSharedPreferences.getInstance().setIsFirstOpen(false);
        Intent toMain = next(launch());

        MainActivity main;
        // the server's lock holds its reply back while the cached list is checked
        synchronized (TestServer.server()) {
            main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            assertEquals("Oldtown", city(main, 0).name);
        }
        TestServer.idleUntil(() -> "101".equals(city(main, 0).cityid));
        assertEquals("201", city(main, 1).cityid);
        AdapterView<?> countries = (AdapterView<?>) main.findViewById(R.id.country_gv);
        assertEquals(main.getString(R.string.hot), ((Country) countries.getItemAtPosition(0)).name);
        assertEquals(3, App.getInstance().getDao().getCountry().countrys.size());

        countries.performItemClick(null, 2, 0);
        assertEquals("Rome", city(main, 0).name);
        ListView list = (ListView) main.findViewById(R.id.list_lv);
        list.performItemClick(null, 0, 0); // the header row holds no city
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent toFind = shadowOf(main).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), toFind.getComponent().getClassName());
        assertEquals("Florence", App.getInstance().getCity().name);
        assertEquals("202", DaoSharedPreferences.getInstance().getSelectCity().cityid);

        main.findViewById(R.id.search_tv).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FindActivity find = Robolectric.buildActivity(FindActivity.class, toFind).setup().get();
        find.findViewById(R.id.title_rl).findViewById(R.id.title_tv).performClick();
        Intent toCity = shadowOf(find).getNextStartedActivity();
        assertEquals(City1Activity.class.getName(), toCity.getComponent().getClassName());
        City1Activity choice = Robolectric.buildActivity(City1Activity.class, toCity).setup().get();
        assertEquals("101", city(choice, 0).cityid);
        TestServer.idleFor(300);
        assertEquals(main.getString(R.string.hot), ((Country) ((AdapterView<?>) choice.findViewById(R.id.country_gv)).getItemAtPosition(0)).name);
        View back = choice.findViewById(R.id.back_iv);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(choice.isFinishing());
    }

    /** Launches the app's launcher activity as the home screen does. */
    private static SplashActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static UpdateManager.Version version(Intent intent) {
        UpdateManager.Version version = intent.getParcelableExtra("extra:version");
        assertNotNull(version);
        return version;
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        TestServer.idleFor(100);
    }

    /** Exactly the fragment of this class is visible in the main frame. */
    private static void assertShown(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getName(), f.getClass() == cls, f.isVisible());
        }
    }

    /** The city at this row of the screen's city list (below the header). */
    private static City city(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.list_lv);
        return (City) list.getItemAtPosition(list.getHeaderViewsCount() + row);
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
