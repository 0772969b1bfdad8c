/*
 * Drives the app's comment screens end to end under Robolectric against a local test server: the
 * route comment list with paging and pull-to-refresh, the comment editor with rating, text and
 * photos, and the comment detail with images, replies and likes. Each test starts activities
 * through Robolectric, plays input by clicking views or sending touch events, hands results from
 * activities started for a result back by hand, and idles until the server's answer shows in a
 * ListView count or a server table. The assertions assume these starting rows: two comments on
 * route 1001, with 801 the older and last row, three remarks in all, and one reply, 901 by Ben, on
 * 801. The seed helper adds rows through CommentBiz as another user before a screen opens.
 */
package com.quanenix.ruguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanenix.lib.croper.CropImageActivity;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.activity.CommentActivity;
import com.quanenix.ruguo.activity.CommentDetailActivity;
import com.quanenix.ruguo.activity.CommentListActivity;
import com.quanenix.ruguo.activity.ImageViewActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.CommentBiz;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tripserver.TripServer;

/**
 * Runs under Robolectric so the activities, views, dialogs and toasts run on the JVM, and their
 * shadows expose started intents, results and the latest toast or dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Called after every test, so requests a test leaves running do not reach the next test.
     */
    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    /**
     * Called before every test; the row counts asserted below depend on the server's starting
     * tables.
     */
    @Before
    public void setUp() {
        TestServer.setUp();
    }

    /** Pages of 10 until an empty page, a row opens its detail, a pull reloads page 1. */
    @Test
    public void listPagesOpensDetailAndRefreshes() {
        // With the 2 starting comments this makes 13 on route 1001: page 1 holds 10, page 2 holds
        // 3 and page 3 is empty, so 13 is the final count.
        seed(11, "remark");
        CommentListActivity screen = startList();
        ListView list = listOf(screen);
        TestServer.idleUntil(() -> list.getCount() >= 10);
        TestServer.server().failOnce("/mobile/remark/remarklist.html"); // page 2 fails once
        // Scrolling to the last row asks for the next page; the failed request must leave the 10
        // rows as they were.
        list.setSelection(list.getCount() - 1);
        TestServer.idleFor(300);
        assertEquals(10, list.getCount());
        // Going back to the top and then to the end again is what triggers a second request for
        // page 2.
        list.setSelection(0);
        TestServer.idleFor(50);
        list.setSelection(list.getCount() - 1); // asks for page 2 again
        TestServer.idleUntil(() -> list.getCount() == 13);
        list.setSelection(12); // page 3 is empty: nothing more is added
        TestServer.idleFor(300);
        assertEquals(13, list.getCount());
        // The newest comment comes first, so seed's last post, "remark 11", sits at row 0 and the
        // older 801 at row 12.
        assertEquals("remark 11", comment(list, 0).content);
        click(list, 12);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("801", ((Comment) detail.getParcelableExtra("extra:comment")).remarkid);

        // Adds a 14th comment while the list still shows 13 rows; only a reload of page 1 can
        // bring it in.
        seed(1, "fresh");
        // The pull gesture only opens the refresh header when the list is scrolled to its top.
        list.setSelection(0);
        TestServer.idleFor(100);
        pull((PullToRefreshListView) screen.findViewById(R.id.list_lv));
        TestServer.idleUntil(() -> list.getCount() > 0 && "fresh 1".equals(comment(list, 0).content));
        // A refresh replaces the rows with page 1 only, so 14 comments show as 10, not 11 or 14.
        assertEquals(10, list.getCount());
    }

    /** Writing needs a login; a rated route comment is posted and reloads the list. */
    @Test
    public void writeRouteCommentReloadsList() {
        // Runs while logged out, so the first tap on the edit button must open the login screen,
        // not the editor.
        CommentListActivity screen = startList();
        ListView list = listOf(screen);
        TestServer.idleUntil(() -> list.getCount() == 2);
        screen.findViewById(R.id.edit_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        User me = TestServer.loginApp("cora@example.com", "cora123", "Cora");
        screen.findViewById(R.id.edit_btn).performClick();
        // Once logged in, the editor is started for a result; its intent is kept so the result can
        // be delivered back to the list below.
        IntentForResult write = shadowOf(screen).getNextStartedActivityForResult();
        CommentActivity editor = startEditor(write.intent);
        ((RatingBar) editor.findViewById(R.id.rating_rb)).setRating(4);
        ((EditText) editor.findViewById(R.id.content_et)).setText("Worth the queue");
        editor.findViewById(R.id.write_ll).performClick();
        TestServer.idleUntil(editor::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = last("remarks");
        // Checks three fields in one assert: viewspotid comes from the route in the list's extras,
        // and mark is the rating bar's 4.
        assertEquals("1001|" + me.userid + "|4", saved.get("viewspotid").getAsString() + "|"
                + saved.get("userid").getAsString() + "|" + saved.get("mark").getAsInt());

        // Robolectric does not carry the editor's result back on its own; delivering it is what
        // makes the list reload, growing from 2 to 3 rows.
        shadowOf(screen).receiveResult(write.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestServer.idleUntil(() -> list.getCount() == 3);
        assertEquals("Worth the queue", comment(list, 0).content);
    }

    /** Empty text shows the hint and sends nothing. */
    @Test
    public void emptyTextSendsNothing() {
        TestServer.loginApp("cora@example.com", "cora123", "Cora");
        CommentActivity editor = startEditor(new Intent().putExtra("extra:route", route()));
        editor.findViewById(R.id.write_ll).performClick();
        TestServer.idleFor(300);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // Still the 3 starting remarks: the empty-text click never reached the server, and the
        // editor stays open.
        assertEquals(3, TestServer.server().table("remarks").size());
        assertFalse(editor.isFinishing());
    }

    /** 9 photos at most (camera, album, each cropped), each removable; two go up with a restaurant comment. */
    @Test
    public void restaurantCommentWithTwoPhotos() throws Exception {
        TestServer.loginApp("cora@example.com", "cora123", "Cora");
        Restaurant bistro = new Restaurant();
        bistro.restaurantid = "601";
        CommentActivity editor = startEditor(new Intent().putExtra("extra:restaurant", bistro));
        assertEquals("说说你对这家餐厅的评价", ((TextView) editor.findViewById(R.id.remind_tv)).getText().toString());
        GridView grid = (GridView) editor.findViewById(R.id.grid_view);
        EditText text = (EditText) editor.findViewById(R.id.content_et); // its header row scrolls away later
        File png = new File(editor.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // Kept from the last loop pass; since every crop of png gives the same bytes, it matches
        // whichever upload is fetched below.
        File cropped = null; // each crop of png gives the same JPEG
        for (int i = 0; i < 9; i++) {
            // The first photo comes from the camera and the other eight from the album, so both
            // picker branches go through a crop.
            cropped = addPhoto(editor, grid, i == 0, png);
        }
        int cells = grid.getAdapter().getCount(); // header cells + 9 photos, no add slot
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // With 9 photos the last cell is a photo, not the add slot, so clicking it must not open a
        // new picker dialog.
        clickCell(grid, cells - 1);
        assertSame(picker, ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < 7; i++) {
            // Position cells - 9 is the first photo; each delete moves the next photo into it, so
            // 7 clicks remove 7 photos.
            cell(grid, cells - 9).findViewById(R.id.del_iv).performClick();
        }
        TestServer.idleFor(50);
        // Worked count: cells - 7 photos removed + 1 add slot back once below the limit = cells -
        // 6.
        assertEquals(cells - 6, grid.getAdapter().getCount()); // 2 photos + the add slot

        text.setText("Lovely soup");
        editor.findViewById(R.id.write_ll).performClick();
        TestServer.idleUntil(editor::isFinishing);
        JsonObject saved = last("remarks");
        assertEquals("601", saved.get("restaurantid").getAsString());
        assertEquals(2, saved.getAsJsonArray("images").size());
        String path = saved.getAsJsonArray("images").get(1).getAsJsonObject().get("path").getAsString();
        // Fetches the second upload from its stored path and compares it byte for byte with the
        // cropped file.
        try (InputStream in = new URL(path).openStream()) { // an upload's httppath, serving the cropped JPEG whole
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }

    /** The comment with its images (a tap opens the viewer), its replies in pages of 10. */
    @Test
    public void detailShowsImagesAndPagesReplies() {
        // Adds 11 replies to 801, so with Ben's reply there are 12 for the detail list.
        seed(11, "reply");
        CommentDetailActivity detail = openDetail();
        assertEquals("Anna", ((TextView) detail.findViewById(R.id.nickname_tv)).getText().toString());
        // The comment has two images: the second thumbnail shows and the third stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.thumbnail2_iv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.thumbnail3_iv).getVisibility());
        detail.findViewById(R.id.thumbnail_iv).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(TripServer.HOST + "/files/img/remark_801_1.png", image.getStringExtra("extra:url"));

        ListView list = listOf(detail);
        // Position 0 holds the comment itself, so page 1 gives 1 + 10 rows and page 2 brings 1 +
        // 12.
        TestServer.idleUntil(() -> list.getCount() >= 1 + 10);
        list.setSelection(list.getCount() - 1); // page 2 follows page 1 (it used to ask for page 3)
        TestServer.idleUntil(() -> list.getCount() == 1 + 12);
    }

    /** Replying needs a login; a reply to the comment, then one to a tapped reply. */
    @Test
    public void replyToCommentAndToReply() {
        CommentDetailActivity detail = openDetail();
        ListView list = listOf(detail);
        // Two rows: the comment's own row plus Ben's reply.
        TestServer.idleUntil(() -> list.getCount() == 2);
        EditText input = (EditText) detail.findViewById(R.id.content_et);
        input.setText("Agreed");
        detail.findViewById(R.id.submit_btn).performClick();
        // The first submit, made while logged out, opens the login screen and posts nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        User me = TestServer.loginApp("cora@example.com", "cora123", "Cora");
        detail.findViewById(R.id.submit_btn).performClick();
        // Asserted with no idling, so the new reply and the count of 2 appear before the server
        // answers.
        assertEquals(3, list.getCount());
        assertEquals("2", ((TextView) detail.findViewById(R.id.message_count_tv)).getText().toString());
        TestServer.idleUntil(() -> TestServer.server().table("replies").size() == 2);
        // A reply to the comment itself is stored with an empty replyto, so the joined string ends
        // right after the bar.
        assertEquals(me.userid + "|", last("replies").get("userid").getAsString() + "|" + last("replies").get("replyto").getAsString());

        // Tapping a reply makes it the reply target: the hint names its author and the next post
        // carries replyto 901.
        click(list, 1); // Ben's reply 901
        assertEquals("回复Ben：", input.getHint().toString());
        input.setText("Me too");
        detail.findViewById(R.id.submit_btn).performClick();
        TestServer.idleUntil(() -> TestServer.server().table("replies").size() == 3);
        assertEquals("Me too|901", last("replies").get("content").getAsString() + "|" + last("replies").get("replyto").getAsString());
    }

    /** Like then unlike, with the count and the server's likes. */
    @Test
    public void likeThenUnlike() {
        User me = TestServer.loginApp("cora@example.com", "cora123", "Cora");
        TextView good = (TextView) openDetail().findViewById(R.id.good_count_tv);
        assertEquals("1", good.getText().toString());
        good.performClick();
        // The count changes at once on the click; the server's likes list for 801 is awaited
        // separately below.
        assertEquals("2", good.getText().toString());
        // Comment 801 starts with one like, from user "2"; liking appends the logged-in user's id
        // after it.
        TestServer.idleUntil(() -> likes().equals("[\"2\",\"" + me.userid + "\"]"));
        good.performClick();
        assertEquals("1", good.getText().toString());
        TestServer.idleUntil(() -> likes().equals("[\"2\"]"));
    }

    private static Route route() {
        Route route = new Route();
        route.viewspotid = "1001";
        route.name = "Louvre Highlights";
        return route;
    }

    private static CommentListActivity startList() {
        return Robolectric.buildActivity(CommentListActivity.class,
                new Intent(App.getInstance(), CommentListActivity.class).putExtra("extra:route", route())).setup().get();
    }

    /**
     * setClass points the intent at the editor even when it was taken from the list's
     * started-for-result intent.
     */
    private static CommentActivity startEditor(Intent intent) {
        CommentActivity editor = Robolectric.buildActivity(CommentActivity.class,
                intent.setClass(App.getInstance(), CommentActivity.class)).setup().get();
        TestServer.idleFor(100); // lays the grid out with its header
        return editor;
    }

    /** Route 1001's list, then comment 801 (its last row) opened as the list does. */
    private static CommentDetailActivity openDetail() {
        CommentListActivity screen = startList();
        ListView list = listOf(screen);
        TestServer.idleUntil(() -> list.getCount() == 2);
        click(list, 1);
        return Robolectric.buildActivity(CommentDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Plays the picker: the camera (writing its capture file) or the album, then the crop screen's "完成"; the cropped file. */
    private static File addPhoto(CommentActivity editor, GridView grid, boolean camera, File png) throws Exception {
        // The last cell is the add slot while fewer than 9 photos are shown; its dialog offers
        // camera at item 0 and album at item 1.
        clickCell(grid, grid.getAdapter().getCount() - 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        if (camera) {
            Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera branch gets no data back, so the test writes the picture into the file
            // the editor named in EXTRA_OUTPUT.
            Files.copy(png.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The album result instead carries the picked file's Uri; either result makes the editor
        // start the crop screen for a result.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(png)));
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen's done button is found by its place in the layout, the second child of
        // the content view's first child, and checked by its label.
        Button done = (Button) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        // Delivers the crop result by hand; the returned file is the cropped image the editor now
        // shows.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return new File(shadowOf(cropper).getResultIntent().getData().getPath());
    }

    /** The grid's cell at position, scrolled into view. */
    private static View cell(GridView grid, int position) {
        // Only laid-out children exist, so the cell is scrolled into view and the layout is given
        // time before it is looked up by its offset from the first visible position.
        grid.setSelection(position);
        TestServer.idleFor(50);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void clickCell(GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, 0);
    }

    /** Posts n comments on route 1001 (or n replies to 801) as another user through CommentBiz, then logs out. */
    private static void seed(int n, String text) {
        // Logs in as a user named after the text, so seeded rows are never the test user's own.
        TestServer.loginApp("dan." + text + "@example.com", "dan123", "Dan");
        CommentBiz biz = new CommentBiz();
        // A one-element array lets the listener lambda count answers, since lambdas can only
        // capture effectively final locals.
        int[] done = {0};
        biz.setListener((request, response) -> done[0]++);
        for (int i = 1; i <= n; i++) {
            // The loop index copied into an effectively final local so the wait condition can read
            // it.
            int sent = i;
            if (text.equals("reply")) biz.replyRemark("801", "reply " + i, null);
            else biz.remarkViewspot("1001", 3, text + " " + i, null);
            // Waits for each answer before the next post, so rows are stored in order 1..n and the
            // last one is the newest.
            TestServer.idleUntil(() -> done[0] == sent);
        }
        App.getInstance().clearUserCache();
    }

    private static JsonObject last(String table) {
        JsonArray rows = TestServer.server().table(table);
        // The newest row is assumed to be the table's last element; an empty table would throw
        // here.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    private static String likes() { // comment 801's
        // Reads row 0 of the remarks table as comment 801 and returns its likes array as JSON
        // text, such as ["2"].
        return TestServer.server().table("remarks").get(0).getAsJsonObject().getAsJsonArray("likes").toString();
    }

    private static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list_lv)).getRefreshableView();
    }

    private static Comment comment(ListView list, int position) {
        return (Comment) list.getItemAtPosition(position);
    }

    private static void click(ListView list, int position) {
        // getChildAt indexes visible rows only, so the position is shifted by the first visible
        // position; the row must already be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A finger dragged down from the list's top, far enough to open the refresh header. */
    private static void pull(PullToRefreshListView view) {
        // Scales the distances by screen density, so the 200 step is 200 dp on any display.
        float d = view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] dy = {0, 20, 200, 200};
        for (int i = 0; i < 4; i++) {
            // Events are 20 ms apart at x = 50, y = 10 + dy * density: down at the top, a small
            // move, a long drag, then release at the same depth.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, 10 + dy[i] * d, 0));
        }
    }
}
