/*
 * Runs one ConcurrentDataLoader batch of two model requests and one JSON request against the
 * StandInServer and checks how the results come back. onLoaded receives a single array with one
 * slot per request, model requests first and JSON requests after. A failed slot holds null, its
 * failure stays readable through getFailedResult, and it is also reported to the failed callback.
 * The test polls the main looper until onLoaded fires or 15 seconds pass.
 */
package com.bralefen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.ModelRequest;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConcurrentDataLoaderTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a GET request for the live-info endpoint with no listener, because the loader
     * collects the results itself.
     */
    private static ModelRequest<BaseBean> liveInfo(String liveId) {
        ModelRequest<BaseBean> request = new ModelRequest<>(0, HttpConstant.FEED.LIVE_INFO, null);
        request.addGetParameter("liveid", liveId);
        return request;
    }

    @Test
    public void batchResultsComeTogetherInRequestOrder() throws Exception {
        JsonRequest feed = new JsonRequest(HttpConstant.FEED.FEED_DETAIL, null);
        feed.addGetParameter("relateid", "2001");
        final AtomicReference<Object[]> results = new AtomicReference<>();
        final List<String> failures = new ArrayList<>();

        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.setFailedCallback((slot, errno, message) -> failures.add(slot + ":" + errno + ":" + message));
        // Slots follow request order: liveid 1001 is slot 0, liveid 9999 is slot 1 and the feed
        // request is slot 2. That is why the recorded failure reads "1:1002:live not found: 9999".
        loader.load(new HttpRequest[]{liveInfo("1001"), liveInfo("9999")}, new Class[]{BaseBean.class, BaseBean.class},
                new JsonRequest[]{feed}, new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onLoaded(Object[] objects) {
                        results.set(objects);
                    }
                });
        // Callbacks are delivered on the main looper, so the loop idles it every 5 ms. After 15 s
        // with no callback, r stays null and assertNotNull fails.
        long end = System.currentTimeMillis() + 15000;
        while (results.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        Object[] r = results.get();
        assertNotNull(r);
        assertEquals(3, r.length);
        assertEquals("1001", new JSONObject(((BaseBean) r[0]).data).getString("liveid"));
        assertNull(r[1]);
        assertEquals(1002, loader.getFailedResult(1).errno);
        assertEquals("2001", ((JSONObject) r[2]).getJSONObject("data").getString("relateid"));
        assertEquals(List.of("1:1002:live not found: 9999"), failures);
        // With one null slot between two filled ones, the batch must count as having a failure but
        // not as empty.
        assertTrue(ConcurrentDataLoader.hasFailure(r));
        assertFalse(ConcurrentDataLoader.isEmpty(r));
    }
}
