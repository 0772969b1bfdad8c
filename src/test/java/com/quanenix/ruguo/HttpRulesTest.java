package com.quanenix.ruguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanenix.lib.http.listener.OnHttpProgressUpdateListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.bean.UploadList;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.CommentBiz;
import com.quanenix.ruguo.biz.RouteBiz;
import com.quanenix.ruguo.biz.UploadBiz;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.biz.base.HttpBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The HTTP layer's rules as the app's biz classes use them, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

    private final Response[] mResponse = new Response[1];

    @After
    public void finishRequests() {
        TestServer.finishRequests();
    }

    @Before
    public void setUp() {
        TestServer.setUp();
    }

    private <T extends HttpBiz> T listen(T biz) {
        mResponse[0] = null;
        biz.setListener((request, response) -> mResponse[0] = response);
        return biz;
    }

    private Response await() {
        TestServer.idleUntil(() -> mResponse[0] != null);
        return mResponse[0];
    }

    @Test
    public void envelopeGivesBeanOnSuccessAndServerMessageOnError() {
        listen(new UserBiz()).login("anna@example.com", "anna123");
        Response ok = await();
        assertEquals(200, ok.responseCode);
        assertEquals("1", ((User) ok.targetData).userid);

        listen(new UserBiz()).login("anna@example.com", "wrong");
        Response refused = await();
        assertEquals(90001, refused.responseCode);
        assertEquals("wrong email or password", refused.error);
        assertNull(refused.targetData);
    }

    @Test
    public void parsesArraysAndRawStrings() {
        listen(new RouteBiz()).getRouteList("101", 1, 10);
        Route[] routes = (Route[]) await().targetData;
        assertEquals(2, routes.length);
        assertEquals("1001", routes[0].viewspotid);

        TestServer.loginApp("carl@example.com", "carl123", "Carl");
        listen(new CommentBiz()).supportOrCancel("802");
        assertEquals("1", await().targetData);
    }

    @Test
    public void multipartUploadArrivesWholeAndDownloadsWithProgressAndStop() throws Exception {
        byte[] bytes = new byte[40000];
        new Random(7).nextBytes(bytes);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(src.toPath(), bytes);
        listen(new UploadBiz()).upload(src.getPath());
        String url = ((UploadList) await().targetData).items.get(0).httppath;

        final List<Long> progress = new ArrayList<>();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        HttpBiz biz = listen(new HttpBiz());
        biz.doLoadFile(new OnHttpProgressUpdateListener() {
            @Override
            public boolean onProgressUpdate(Request request, long completed, long total) {
                progress.add(completed);
                return false;
            }
        }, url, dir.getPath(), "whole.png");
        Response whole = await();
        assertArrayEquals(bytes, Files.readAllBytes(whole.file.toPath()));
        assertTrue(progress.size() > 1);
        assertEquals(bytes.length, (long) progress.get(progress.size() - 1));

        listen(biz).doLoadFile(new OnHttpProgressUpdateListener() {
            @Override
            public boolean onProgressUpdate(Request request, long completed, long total) {
                return true;
            }
        }, url, dir.getPath(), "stopped.png");
        Response stopped = await();
        assertEquals(90002, stopped.responseCode);
        assertNull(stopped.file);
    }
}
