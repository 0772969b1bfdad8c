package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quanenix.lib.widget.ClearEditText;
import com.quanenix.ruguo.activity.AboutActivity;
import com.quanenix.ruguo.activity.RegisterActivity;
import com.quanenix.ruguo.activity.RegisterExtraAcitivity;
import com.quanenix.ruguo.activity.SearchActivity;
import com.quanenix.ruguo.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The base screens' and widgets' rules that every job rests on, through real screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    @Test
    public void loadingDialogShowsWhileTheScreensRequestRuns() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.account_et)).setText("dora@example.com");
        ((EditText) register.findViewById(R.id.psw_et)).setText("dora123");
        register.findViewById(R.id.register_btn).performClick();
        TestServer.idleUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(RegisterExtraAcitivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        assertFalse(shown.get(0).isShowing());
    }

    @Test
    public void applicationStackFollowsLiveScreens() {
        App app = App.getInstance();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        assertSame(about.get(), app.getActivity(AboutActivity.class));
        about.pause().stop().destroy();
        assertFalse(app.containActivity(AboutActivity.class));
    }

    @Test
    public void clearButtonEmptiesTheFieldAndRunsTheScreensListener() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ClearEditText field = search.findViewById(R.id.search_et);
        field.requestFocus();
        field.setText("Louvre");
        float x = field.getWidth() - field.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));

        assertEquals("", field.getText().toString());
        assertTrue(ShadowToast.showedToast(search.getString(R.string.city_search_hint)));
    }
}
