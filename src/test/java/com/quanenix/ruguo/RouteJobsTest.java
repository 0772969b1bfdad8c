/*
 * Robolectric tests for the city home, route search and route detail, including voice playback,
 * sharing, tips and voice downloads. setUp registers media info for each voice under both its
 * served URL and its local voice-file path, so ShadowMediaPlayer can prepare either source, and it
 * records the newest player's shadow in mPlayer. created stops an activity after onCreate and
 * keeps its controller for tearDown, and show completes the rest of the lifecycle. Splitting the
 * two lets a test check cached content before any server reply is in. The other helpers read
 * views, dialogs, toasts and started intents.
 */
package com.quanenix.ruguo;

import static com.quanenix.ruguo.TestServer.idleFor;
import static com.quanenix.ruguo.TestServer.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.activity.*;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** City home, route search, route detail with its voices. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    /**
     * URL prefix of the served voices. Joined with a name and ".wav", it is both the media source
     * registered for playback and the URL the download test reads bytes from.
     */
    private static final String VOICE = tripserver.TripServer.HOST + "/files/voice/";
    /**
     * Shadow of the most recently created MediaPlayer. It is replaced on every creation, so after
     * switching scenes it refers to the newest player.
     */
    private ShadowMediaPlayer mPlayer;
    /**
     * Controller of the last activity built through created; tearDown destroys it.
     */
    private ActivityController<?> mController;

    @Before
    public void setUp() {
        TestServer.setUp();
        // ShadowMediaPlayer needs media info for a data source before it can play it. Each voice
        // therefore gets a 120000 ms clip with no preparation delay, both as served and as a
        // cached file.
        for (String f : new String[] {"pyramid", "monalisa", "sacrecoeur"}) {
            for (String path : new String[] {VOICE + f + ".wav", voice(f).getPath()}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
            }
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = shadow);
    }

    @After
    public void tearDown() {
        TestServer.finishRequests();
        // Tests that never call created leave this null.
        if (mController != null) {
            mController.destroy();
        }
    }

    @Test
    public void findShowsCityHomeAndLightsNewCity() {
        TestServer.loginApp("zoe@example.com", "zoe123", "Zoe");
        TestServer.setLocation(43.70, 7.26);
        City paris = new City();
        paris.cityid = "101";
        paris.name = "Paris";
        // Both flags are set, so the food and welfare buttons start visible for Paris.
        paris.viewrestaurant = paris.viewshop = true;
        App.getInstance().saveCity(paris);
        Route old = new Route();
        old.viewspotid = "1001";
        old.name = "Old Louvre";
        // A stale cached route for city 101, so the first check can tell cached rows from fetched
        // ones.
        App.getInstance().getDao().addRoute("101", Arrays.asList(old));

        // Stopped after onCreate, so the list shows only what was read from the cache.
        ActivityController<FindActivity> c = created(FindActivity.class, null);
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.list_lv)).getRefreshableView();
        assertEquals("Old Louvre", ((Route) list.getItemAtPosition(1)).name); // the cache shows first
        FindActivity find = show(c);
        // The fetched list replaces the cache: 3 rows, with the server's route at position 1, and
        // the DAO's first route for 101 changes to match.
        idleUntil(() -> list.getCount() == 3 && "Louvre Highlights".equals(((Route) list.getItemAtPosition(1)).name));
        assertEquals("Louvre Highlights", App.getInstance().getDao().getRoute("101").get(0).name);

        // performItemClick with a null view is enough here; position 2 is route 1002.
        list.performItemClick(null, 2, 0);
        assertEquals("1002", route(next(find, RouteDetailActivity.class)).viewspotid);
        click(find, R.id.food_tv);
        assertEquals("101", ((City) next(find, RestaurantActivity.class).getParcelableExtra("extra:city")).cityid);
        click(find, R.id.welfare_tv);
        assertEquals("101", ((City) next(find, WelfareActivity.class).getParcelableExtra("extra:city")).cityid);
        click(find, R.id.map_btn);
        next(find, MapActivity.class);

        ViewPager banner = (ViewPager) ((ViewGroup) find.findViewById(R.id.banner_bv)).getChildAt(0);
        // The banner's adapter is only set after its reply, so the test waits for it to exist and
        // hold 3 pages.
        idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        bannerPage(banner, 0).performClick();
        assertEquals("1001", route(next(find, RouteDetailActivity.class)).viewspotid);
        bannerPage(banner, 1).performClick();
        // Banner page 0 opens a route, while page 1 opens its share page in WebActivity.
        assertEquals(tripserver.TripServer.HOST + "/share/route/2001.html", next(find, WebActivity.class).getStringExtra("extra:url"));

        // The fix near Nice is geocoded and lights Nice; the logged-in button switches to it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText(R.id.title_tv).contains("Nice"));
        assertEquals(str(R.string.local_do_see), dialogText(R.id.do_login_tv));
        // The server recorded a footprint for city 102, so Nice was lit as well as offered.
        assertTrue(TestServer.server().table("footprints").toString().contains("\"cityid\":\"102\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.do_login_tv).performClick();
        // After switching, the list shows Nice's single row and the stored city becomes 102.
        idleUntil(() -> "Nice".equals(text(find, R.id.city_tv)) && list.getCount() == 1);
        assertEquals("102", App.getInstance().getCity().cityid);
        assertEquals(View.GONE, find.findViewById(R.id.food_tv).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.welfare_tv).getVisibility());
    }

    @Test
    public void findSwitchedToACityShowsItsFoodAndWelfare() {
        TestServer.loginApp("zoe@example.com", "zoe123", "Zoe");
        TestServer.setLocation(48.85, 2.35);
        City nice = new City();
        nice.cityid = "102";
        nice.name = "Nice";
        // Saved without the restaurant and shop flags, so the food button starts hidden; after
        // switching to Paris all three views must be visible.
        App.getInstance().saveCity(nice); // neither restaurants nor shops
        FindActivity find = show(created(FindActivity.class, null));
        assertEquals(View.GONE, find.findViewById(R.id.food_tv).getVisibility());

        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.do_login_tv).performClick();
        idleUntil(() -> "Paris".equals(text(find, R.id.city_tv)));
        for (int id : new int[] {R.id.food_tv, R.id.welfare_tv, R.id.space_view}) {
            assertEquals(View.VISIBLE, find.findViewById(id).getVisibility());
        }
    }

    /** No city stored yet: a pull ends at once, and the lit city is offered and opened. */
    @Test
    public void findWithoutStoredCityOffersTheLitCity() {
        TestServer.loginApp("zoe@example.com", "zoe123", "Zoe");
        TestServer.setLocation(48.85, 2.35);
        // No city is saved before this test, so FindActivity has none to load.
        FindActivity find = show(created(FindActivity.class, null));
        PullToRefreshListView pull = (PullToRefreshListView) find.findViewById(R.id.list_lv);
        pull.setRefreshing();
        // With no city, the pull closes at once, and the header's height is back to 0.
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);

        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(str(R.string.local_do_see), dialogText(R.id.do_login_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.do_login_tv).performClick();
        idleUntil(() -> "Paris".equals(text(find, R.id.city_tv)));
    }

    @Test
    public void searchListsRoutesAndOpensOne() {
        City paris = new City();
        paris.cityid = "101";
        paris.name = "Paris";
        App.getInstance().saveCity(paris);
        // Paris is the stored city, yet the search for "forum" returns a Rome route.
        SearchActivity search = show(created(SearchActivity.class, null));
        ((TextView) search.findViewById(R.id.search_et)).setText("forum");
        click(search, R.id.search_btn);
        ListView list = (ListView) search.findViewById(R.id.list_lv);
        idleUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent found = next(search, RouteDetailActivity.class);
        assertEquals("Colosseum and Forum", route(found).name);

        // a route of Rome, looked at in Paris: its restaurants are its own
        RouteDetailActivity detail = show(created(RouteDetailActivity.class, found));
        click(detail, R.id.restaurant_tv);
        // The restaurant list is built from the route's intent, so it shows the route's
        // restaurants and not the stored city's.
        Activity restaurants = show(created(RestaurantActivity.class, next(detail, RestaurantActivity.class)));
        ListView rows = ((PullToRefreshListView) restaurants.findViewById(R.id.list_lv)).getRefreshableView();
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Trattoria del Foro", text(rows.getChildAt(0).findViewById(R.id.title_tv)));
    }

    @Test
    public void emptyKeywordShowsHintAndSendsNothing() {
        SearchActivity search = show(created(SearchActivity.class, null));
        ((TextView) search.findViewById(R.id.search_et)).setText("   ");
        click(search, R.id.search_btn);
        // Gives any request the click might have started time to open its loading dialog before
        // the test checks that there is none.
        idleFor(300);
        assertEquals(str(R.string.city_search_hint), toast());
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: no request started
    }

    @Test
    public void routeDetailPlaysSharesAndDownloads() throws Exception {
        Scene old = new Scene();
        old.sceneid = "10011";
        old.title = "Old Pyramid";
        // A stale cached scene for route 1001 that is shown before the reply.
        App.getInstance().getDao().addScenes("1001", Arrays.asList(old));
        ActivityController<RouteDetailActivity> c = detail("1001");
        ViewPager pages = (ViewPager) c.get().findViewById(R.id.page_vp);
        ViewGroup dots = (ViewGroup) c.get().findViewById(R.id.dot_ll);
        // There is one dot per scene, so a single dot means only the cached scene is shown.
        assertEquals(1, dots.getChildCount()); // the stored scene shows first
        RouteDetailActivity detail = show(c);
        idleUntil(() -> pages.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
        // The fetched scenes replace the cached one in the DAO.
        assertEquals("The Pyramid", App.getInstance().getDao().getScenes("1001").get(0).title);

        // Play the first voice from its url, pause, seek, then switch to the second scene's voice.
        View first = page(pages, "The Pyramid");
        first.findViewById(R.id.start_btn).performClick();
        // No voice file exists yet, so the player's source is the served URL.
        assertEquals(DataSource.toDataSource(VOICE + "pyramid.wav"), mPlayer.getDataSource());
        idleFor(50); // prepared off the main thread
        assertTrue(mPlayer.isReallyPlaying());
        first.findViewById(R.id.start_btn).performClick();
        assertFalse(mPlayer.isReallyPlaying());
        SeekBar bar = (SeekBar) first.findViewById(R.id.voice_sb);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // 65000 ms is 65 s, that is 1 minute and 5 seconds. After the seek the time label must
        // read 1"5.
        bar.setProgress(65000);
        seek.onStopTrackingTouch(bar);
        idleUntil(() -> "1\"5".equals(text(first.findViewById(R.id.time_tv))));
        // The jump is not smoothed, and the idle lets the new page lay out before it is looked up.
        pages.setCurrentItem(1, false);
        idleFor(100);
        page(pages, "Mona Lisa").findViewById(R.id.start_btn).performClick();
        assertEquals(DataSource.toDataSource(VOICE + "monalisa.wav"), mPlayer.getDataSource());
        // Once the second page's voice is playing, the first page's seek bar is disabled.
        assertFalse(bar.isEnabled());

        click(detail, R.id.share_btn);
        // Item 0 of the share dialog is picked; the shared title joins the route name and the
        // scene name with a hyphen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("Louvre Highlights-Mona Lisa", shadowOf(detail).getNextStartedActivity().getStringExtra("title"));
        click(detail, R.id.tips_iv);
        // This route has a ticket, so the tips dialog shows the ticket price.
        assertEquals("17 EUR", dialogText(R.id.ticket_tv));

        // Download every voice (the third scene has none).
        click(detail, R.id.download_btn);
        // Polls the latest toast until the cache-success text appears, because the downloads run
        // in the background.
        idleUntil(() -> str(R.string.cache_succ).equals(toast()));
        assertTrue(voice("pyramid").exists() && voice("monalisa").exists());
        // Compares the served bytes with the saved file, so a partly written file would fail the
        // test.
        try (InputStream in = new URL(VOICE + "pyramid.wav").openStream()) { // whole
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(voice("pyramid").toPath()));
        }
        // The progress label ends at 100 once every voice is saved.
        assertEquals(str(R.string.download_progress_update, 100), text(detail, R.id.progress_update_tv));

        click(detail, R.id.restaurant_tv);
        assertEquals("1001", route(next(detail, RestaurantActivity.class)).viewspotid);
        click(detail, R.id.map_btn);
        // The map receives the route as loaded from the server, which has coordinates; the route
        // in the detail intent carried only its id.
        assertEquals("48.8606", route(next(detail, MapActivity.class)).lat); // the loaded route
        click(detail, R.id.write_btn);
        assertEquals("1001", route(next(detail, CommentListActivity.class)).viewspotid);
    }

    @Test
    public void slowVoiceDoesNotHoldUpTheScreen() {
        // Overrides the served pyramid clip with a 3000 ms preparation. The cached-file entry from
        // setUp keeps its 0 ms.
        clip("pyramid", 120000, 3000);
        View first = page(louvre(), "The Pyramid");
        long before = SystemClock.uptimeMillis();
        first.findViewById(R.id.start_btn).performClick();
        // Robolectric's clock only moves when told to, so the press returning before 3000 ms shows
        // that preparation was not awaited on the main thread.
        assertTrue(SystemClock.uptimeMillis() - before < 3000); // the press did not wait for the source
        idleUntil(() -> mPlayer.isReallyPlaying());
    }

    @Test
    public void endedClipsBarCannotSeek() {
        // A 1000 ms clip, which plays out within the wait below.
        clip("pyramid", 1000, 0);
        View first = page(louvre(), "The Pyramid");
        first.findViewById(R.id.start_btn).performClick();
        idleUntil(() -> mPlayer.getState() == ShadowMediaPlayer.State.END); // played out, released
        View bar = first.findViewById(R.id.voice_sb);
        // A press and release at x=10 would seek on a live bar; the progress staying 0 shows the
        // bar no longer seeks once its player has been released.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5, 0));
        assertEquals(0, ((SeekBar) bar).getProgress());
    }

    @Test
    public void secondClipEndsWithPlayIconAndReleasedPlayer() {
        // Only the second voice is shortened, so it ends while the first, 120000 ms long, would
        // still be playing.
        clip("monalisa", 1000, 0);
        ViewPager pages = louvre();
        page(pages, "The Pyramid").findViewById(R.id.start_btn).performClick();
        idleFor(50);
        pages.setCurrentItem(1, false);
        idleFor(100);
        ImageView second = (ImageView) page(pages, "Mona Lisa").findViewById(R.id.start_btn);
        second.performClick();
        idleUntil(() -> mPlayer.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
                || mPlayer.getState() == ShadowMediaPlayer.State.END);
        // After completion the player has moved on to END, so it was released and not just left
        // completed.
        assertEquals(ShadowMediaPlayer.State.END, mPlayer.getState());
        // The play button shows the play icon again once its clip has ended.
        assertEquals(R.mipmap.route_detail_play_ic, shadowOf(second.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sceneWithoutVoiceStopsThePlayingClipsTimer() {
        ViewPager pages = louvre();
        View first = page(pages, "The Pyramid");
        SeekBar bar = (SeekBar) first.findViewById(R.id.voice_sb);
        first.findViewById(R.id.start_btn).performClick();
        // Progress above 0 means the first clip's timer is ticking.
        idleUntil(() -> bar.getProgress() > 0);
        pages.setCurrentItem(2, false);
        idleFor(100);
        page(pages, "Winged Victory").findViewById(R.id.start_btn).performClick();
        assertEquals(str(R.string.rount_no_voice), toast());
        idleFor(300); // three ticks of a timer left running
        // The bar stays at 0 after the no-voice press, so the first clip's timer no longer moves
        // it.
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void cachedVoicePlaysFromFileAndIsNotDownloaded() throws Exception {
        File cached = voice("sacrecoeur");
        cached.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist, so this empty file is the
        // test's own.
        assertTrue(cached.createNewFile());
        RouteDetailActivity detail = show(detail("1002"));
        ViewPager pages = (ViewPager) detail.findViewById(R.id.page_vp);
        idleUntil(() -> pages.getAdapter().getCount() == 2);
        page(pages, "Sacre-Coeur").findViewById(R.id.start_btn).performClick();
        // A voice file already in the voice directory is played from its path instead of the
        // served URL.
        assertEquals(DataSource.toDataSource(cached.getPath()), mPlayer.getDataSource());

        click(detail, R.id.download_btn);
        assertEquals(str(R.string.cache_succ), toast());
        // The file is still empty, so the download skipped the voice that was already cached.
        assertEquals(0, cached.length());
        // no ticket: the memo
        click(detail, R.id.tips_iv);
        // Route 1002 has no ticket, so the tips dialog shows the memo instead.
        assertEquals("Free.", dialogText(R.id.memo_tv));
    }

    @Test
    public void failedDownloadResumesFromTheSameScene() {
        // The second voice's download fails once and succeeds on the next request.
        TestServer.server().failOnce("/files/voice/monalisa.wav");
        RouteDetailActivity detail = show(detail("1001"));
        idleUntil(() -> ((ViewPager) detail.findViewById(R.id.page_vp)).getAdapter().getCount() == 3);
        click(detail, R.id.download_btn);
        idleUntil(() -> detail.findViewById(R.id.download_cv).getVisibility() == View.GONE);
        assertTrue(voice("pyramid").exists());
        assertFalse(voice("monalisa").exists());
        // After the failure the download card is hidden, the first voice is saved, and progress
        // reads 0.
        assertEquals(str(R.string.download_progress_update, 0), text(detail, R.id.progress_update_tv));

        // The next press starts with the second scene: the first one's file is not fetched again.
        assertTrue(voice("pyramid").delete());
        click(detail, R.id.download_btn);
        // The resumed download announces that it starts at scene 2.
        assertEquals(str(R.string.download_progress_update_index, 2), toast());
        idleUntil(() -> str(R.string.cache_succ).equals(toast()));
        assertTrue(voice("monalisa").exists());
        assertFalse(voice("pyramid").exists());
        assertEquals(str(R.string.download_progress_update, 100), text(detail, R.id.progress_update_tv));
    }

    /** Route 1001's detail, shown with its three scene pages; the pager. */
    private ViewPager louvre() {
        RouteDetailActivity detail = show(detail("1001"));
        ViewPager pages = (ViewPager) detail.findViewById(R.id.page_vp);
        idleUntil(() -> pages.getAdapter().getCount() == 3);
        return pages;
    }

    /** Gives the voice f, as served, a clip of duration ms that takes preparation ms to load. */
    private static void clip(String f, int duration, int preparation) {
        // Replaces only the served URL's entry that setUp registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE + f + ".wav"), new ShadowMediaPlayer.MediaInfo(duration, preparation));
    }

    /** Created only: no server reply is in yet. */
    private <T extends Activity> ActivityController<T> created(Class<T> cls, Intent intent) {
        // Only onCreate runs. The controller is kept so tearDown can destroy the activity.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        mController = c;
        return c;
    }

    private static <T extends Activity> T show(ActivityController<T> c) {
        // Runs the remaining lifecycle steps in order, with a null saved state for postCreate.
        return c.start().postCreate(null).resume().visible().get();
    }

    private ActivityController<RouteDetailActivity> detail(String viewspotid) {
        Route route = new Route();
        route.viewspotid = viewspotid;
        // The route carries only its id; the detail loads the rest from the server.
        return created(RouteDetailActivity.class, new Intent().putExtra("extra:route", route));
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // There is no null check, so a screen that started nothing fails here with a
        // NullPointerException.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Route route(Intent intent) {
        return intent.getParcelableExtra("extra:route");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }

    private static String str(int id, Object... args) {
        // Formats the resource with args, for example the progress percentage or the scene index.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }


    private static File voice(String name) {
        // The same path that setUp registers as a cached source and that downloads are expected to
        // write.
        return new File(App.getInstance().getVoiceDir(), name + ".wav");
    }

    /** The scene page titled title. */
    private static View page(ViewPager pager, String title) {
        // Searches only the pages the ViewPager currently holds as children, and fails the test
        // when no page has that title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(text(pager.getChildAt(i).findViewById(R.id.title_tv)))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** Shows banner page position; its view. */
    private static View bannerPage(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idleFor(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // After an unsmoothed jump, the page shown is the child whose left edge equals the
            // pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page " + position);
    }
}
