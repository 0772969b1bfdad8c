/*
 * Robolectric tests for restaurants and the map, each starting from FindActivity with Paris saved
 * as the current city in setUp. Screens are reached one at a time through open: it runs a click,
 * waits until the source activity has started something, checks the target class and builds that
 * activity from the intent. Waiting is needed because many screens only start their next activity
 * after a TestServer reply. marker finds a map marker by its title among the AirMapView's first
 * child's views, and returns null so callers can poll until it appears. The text helpers read a
 * TextView's string either from an activity or from a row view.
 */
package com.quanenix.ruguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airbnb.android.airmapview.AirMapView;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.activity.CommentActivity;
import com.quanenix.ruguo.activity.FindActivity;
import com.quanenix.ruguo.activity.ImageViewActivity;
import com.quanenix.ruguo.activity.MapActivity;
import com.quanenix.ruguo.activity.RestaurantActivity;
import com.quanenix.ruguo.activity.RestaurantCommentListActivity;
import com.quanenix.ruguo.activity.RestaurantDetailActivity;
import com.quanenix.ruguo.activity.RouteDetailActivity;
import com.quanenix.ruguo.activity.WebActivity;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Restaurants and the map, from the city home (FindActivity) on. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantMapJobsTest {

    /**
     * Paired with setUp, so each test runs between TestServer.setUp and TestServer.finishRequests.
     */
    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
        // Saved before any FindActivity is built, so every city home opens on Paris (id 101).
        // These coordinates are also the ones the navigation URL in
        // mapOfTheCityShowsMarkersAndNavigates is compared against.
        City paris = new City();
        paris.cityid = "101";
        paris.name = "Paris";
        paris.image = "/files/img/paris.png";
        paris.summary = "Museums, cafes and the Seine.";
        paris.lat = "48.8566";
        paris.lng = "2.3522";
        paris.viewrestaurant = true;
        App.getInstance().saveCity(paris);
    }

    @Test
    public void restaurantsNearMeToDetailCommentsAndWrite() {
        TestServer.loginApp("cara@example.com", "cara123", "Cara");
        TestServer.setLocation(48.8700, 2.3360); // 1 km north of Le Petit Bistro
        ListView list = restaurantList();
        assertEquals("Le Petit Bistro", text(list.getChildAt(0), R.id.title_tv));
        // Distances are shown in kilometres with two decimals; 1 km reads as 1.00km.
        assertEquals("1.00km", text(list.getChildAt(0), R.id.distance_tv));

        Activity detail = open(list.getContext(), () -> list.performItemClick(list.getChildAt(0), 0, 0),
                RestaurantDetailActivity.class);
        // The detail arrives asynchronously, so the test waits until the name is filled before
        // reading the other fields.
        TestServer.idleUntil(() -> "Le Petit Bistro".equals(text(detail, R.id.name_tv)));
        // The banner's first child is its ViewPager; the restaurant has two banner images.
        assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner_bv)).getChildAt(0)).getAdapter().getCount());
        assertEquals("Two minutes from the Louvre.", text(detail, R.id.route_tv));
        assertEquals("Metro line 1, Palais Royal", text(detail, R.id.traffic_tv));
        assertEquals("+33 1 00 00 00 01", text(detail, R.id.tel_tv));
        assertEquals("11:30-23:00", text(detail, R.id.plan_tv));
        // Checked with contains because the price is shown with other text around it.
        assertTrue(text(detail, R.id.money_tv).contains("25 EUR"));
        assertEquals("1.00km", text(detail, R.id.distance_tv));
        ViewGroup row2 = detail.findViewById(R.id.food_2_ll);
        // The dishes fill food_1_ll with four views and food_2_ll with the one left over.
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.food_1_ll)).getChildCount());
        assertEquals(1, row2.getChildCount());
        // The comment list's adapter counts one row beyond the single comment, hence the
        // subtraction.
        assertEquals(1, ((ListView) detail.findViewById(R.id.list_lv)).getAdapter().getCount() - 1);

        // A dish in the second row opens the image viewer on that dish's full image URL.
        Intent image = next(detail, () -> row2.getChildAt(0).performClick());
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("extra:url").endsWith("/files/img/food_wine.png"));

        Activity comments = open(detail, () -> detail.findViewById(R.id.commont_all_tv).performClick(),
                RestaurantCommentListActivity.class);
        ListView commentList = ((PullToRefreshListView) comments.findViewById(R.id.list_lv)).getRefreshableView();
        TestServer.idleUntil(() -> commentList.getAdapter().getCount() == 1);

        comments.findViewById(R.id.edit_btn).performClick();
        Intent write = shadowOf(comments).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        // Built from the started intent so that CommentActivity gets the restaurant extras the
        // list passed to it.
        CommentActivity commentActivity = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        ((RatingBar) commentActivity.findViewById(R.id.rating_rb)).setRating(5);
        ((TextView) commentActivity.findViewById(R.id.content_et)).setText("Crisp tart, kind staff.");
        commentActivity.findViewById(R.id.write_ll).performClick();
        // The screen only finishes after the comment is posted, and it reports RESULT_OK.
        TestServer.idleUntil(commentActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(commentActivity).getResultCode());
        // Hands the result back to the comment list as if CommentActivity had returned. The list
        // then reloads with the new comment at the top, giving 2 rows.
        shadowOf(comments).receiveResult(write, Activity.RESULT_OK, null);
        TestServer.idleUntil(() -> commentList.getAdapter().getCount() == 2);
        assertEquals("Crisp tart, kind staff.", text(commentList.getChildAt(0), R.id.content_tv));

        Activity map = open(detail, () -> detail.findViewById(R.id.map_tv).performClick(), MapActivity.class);
        // Markers are added after the map's data request returns, so the test polls for the
        // restaurant's marker.
        TestServer.idleUntil(() -> marker(map.findViewById(R.id.map_mv), "Le Petit Bistro") != null);
        assertEquals("11:30-23:00", text(map, R.id.desc_tv));
    }

    @Test
    public void restaurantListWithoutLocationFix() {
        TestServer.loginApp("cara@example.com", "cara123", "Cara");
        // No setLocation here, so the restaurant list is requested without a location fix.
        ListView list = restaurantList();
        // Without a fix (0, 0) is sent and measured from as it is; the city home lights no city there.
        TestServer.idleUntil(() -> ShadowToast.showedToast("no place is known at this location"));
        // The footprints table still holds only its seeded row, so no footprint was written for
        // (0, 0).
        assertEquals(1, TestServer.server().table("footprints").size()); // the seed's alone
        assertEquals("Le Petit Bistro", text(list.getChildAt(0), R.id.title_tv));
        assertEquals("Cafe de la Butte", text(list.getChildAt(1), R.id.title_tv));
        assertEquals("5443.81km", text(list.getChildAt(0), R.id.distance_tv));
    }

    @Test
    public void mapOfTheCityShowsMarkersAndNavigates() {
        // The fix is set before the map opens, so the map can add a marker for the user's
        // position.
        TestServer.setLocation(48.8700, 2.3360);
        Activity map = mapFromCity();
        AirMapView mapView = map.findViewById(R.id.map_mv);
        // The test waits for both the own-position marker and the route marker, because they come
        // from different sources.
        TestServer.idleUntil(() -> marker(mapView, "我的位置") != null && marker(mapView, "Montmartre Walk") != null);
        assertNotNull(marker(mapView, "Paris"));
        assertNotNull(marker(mapView, "Louvre Highlights"));
        assertEquals("Paris", text(map, R.id.name_tv));
        assertEquals("Museums, cafes and the Seine.", text(map, R.id.desc_tv));

        map.findViewById(R.id.location_iv).performClick();
        // The location button recentres the map exactly on the fix set above.
        assertEquals(48.8700, mapView.getCenter().latitude, 1e-9);
        assertEquals(2.3360, mapView.getCenter().longitude, 1e-9);

        // Selecting the city marker makes the navigation button use the city's coordinates:
        // 48.8566,2.3522 from setUp.
        marker(mapView, "Paris").performClick();
        Intent web = next(map, () -> map.findViewById(R.id.navigation_iv).performClick());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=48.8566,2.3522", web.getStringExtra("extra:url"));
    }

    @Test
    public void routeMarkerClickFillsTheCard() {
        // The map of the city's second route (RouteDetailActivity's map button).
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ListView routes = ((PullToRefreshListView) find.findViewById(R.id.list_lv)).getRefreshableView();
        // Three rows must be laid out before child 2, the second route, can be clicked.
        TestServer.idleUntil(() -> routes.getChildCount() == 3);
        Activity route = open(find, () -> routes.performItemClick(routes.getChildAt(2), 2, 0), RouteDetailActivity.class);
        Activity map = open(route, () -> route.findViewById(R.id.map_btn).performClick(), MapActivity.class);
        AirMapView mapView = map.findViewById(R.id.map_mv);
        TestServer.idleUntil(() -> marker(mapView, "Louvre Highlights") != null);
        // The card opens on the route the map was started from.
        assertEquals("Montmartre Walk", text(map, R.id.name_tv));

        marker(mapView, "Louvre Highlights").performClick();
        assertEquals("Louvre Highlights", text(map, R.id.name_tv));
        assertEquals("The great works of the Louvre in two hours.", text(map, R.id.desc_tv));
        assertEquals(4.5f, ((RatingBar) map.findViewById(R.id.rating_rb)).getRating(), 0.01f);
        marker(mapView, "Montmartre Walk").performClick();
        assertEquals("Up the hill to the Sacre-Coeur.", text(map, R.id.desc_tv));
        Intent web = next(map, () -> map.findViewById(R.id.navigation_iv).performClick());
        // The URL carries the coordinates of the marker selected last, the Montmartre route.
        assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=48.8867,2.3431", web.getStringExtra("extra:url"));
    }


    /** FindActivity's food button, then the restaurant list once its first page is shown. */
    private static ListView restaurantList() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        Activity restaurants = open(find, () -> find.findViewById(R.id.food_tv).performClick(), RestaurantActivity.class);
        ListView list = ((PullToRefreshListView) restaurants.findViewById(R.id.list_lv)).getRefreshableView();
        // Two laid-out rows mean the first page of restaurants has been shown.
        TestServer.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    private static Activity mapFromCity() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        return open(find, () -> find.findViewById(R.id.map_btn).performClick(), MapActivity.class);
    }

    /** Runs click, then starts the activity it started, which must be of type cls. */
    private static Activity open(Context from, Runnable click, Class<? extends Activity> cls) {
        // from must be an Activity; the cast fails otherwise.
        Intent intent = next((Activity) from, click);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity from, Runnable click) {
        click.run();
        // peek leaves the intent in place, so the wait does not consume it; getNextStartedActivity
        // then takes it, and the next call sees only later starts.
        TestServer.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static View marker(AirMapView mapView, String title) {
        // Markers are expected as TextViews in the map view's first child; a child of any other
        // type makes the cast fail.
        ViewGroup markers = (ViewGroup) mapView.getChildAt(0);
        for (int i = 0; i < markers.getChildCount(); i++) {
            if (title.equals(((TextView) markers.getChildAt(i)).getText().toString()))
                return markers.getChildAt(i);
        }
        return null;
    }

    /**
     * Both text overloads cast the found view to TextView, so the id must belong to one.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
