/*
 * Checks LiveChannelManager's channel loading against the test server. A load hands the parsed
 * LiveDataInfo to the callback and keeps its channel info until reset, and reset also calls
 * onReset. A request that cannot reach a server calls onFailure and keeps nothing. parse turns an
 * answer with a nonzero errno, or text that is not JSON, into null.
 */
package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.network.HttpConstant;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
        LiveChannelManager.getInstance().clear();
    }

    @After
    public void stopServer() {
        LiveChannelManager.getInstance().clear();
        server.stop();
    }

    /**
     * Waits at most 15 s and asserts nothing itself; each test checks its flag afterwards.
     */
    private static void await(AtomicBoolean done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void prepareScreenLoadsChannelsFromTheServerAndKeepsThemUntilReset() throws Exception {
        AtomicReference<LiveDataInfo> loaded = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        AtomicBoolean reset = new AtomicBoolean();
        LiveChannelManager.getInstance().loadData(new LiveChannelManager.ResetCallback() {
            @Override
            public void onDataLoaded(LiveDataInfo data) {
                loaded.set(data);
                done.set(true);
            }

            @Override
            public void onReset() {
                reset.set(true);
            }
        });
        await(done);

        LiveDataInfo data = loaded.get();
        assertNotNull(data);
        // These values come from the test server's channel data: Chat is the checked channel, and
        // Games is the third of three entries, with start_type as the string "1" and is_lanscape
        // as the number 1; liveForbiddenInfo stays null.
        assertEquals("Chat", data.liveTagInfo.checked);
        assertEquals(3, data.liveTagInfo.list.size());
        LiveChannelItem games = data.liveTagInfo.list.get(2);
        assertEquals("Games", games.cname);
        assertEquals("1", games.start_type);
        assertEquals(1, games.is_lanscape);
        assertNotNull(data.liveCoverInfo);
        assertNull(data.liveForbiddenInfo);
        // The comparison is by identity: the manager keeps the very object it passed to
        // onDataLoaded.
        assertTrue(LiveChannelManager.getInstance().getChannelInfo() == data.liveTagInfo);

        LiveChannelManager.getInstance().reset();
        assertTrue(reset.get());
        assertNull(LiveChannelManager.getInstance().getChannelInfo());
    }

    @Test
    public void failedLoadAnswersFailureAndKeepsNoChannels() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so
        // requests to that port fail to connect.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty(HttpConstant.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        AtomicBoolean failed = new AtomicBoolean();
        // ResetCallback lets the test override only onFailure.
        LiveChannelManager.getInstance().requestChannelInfo(new LiveChannelManager.ResetCallback() {
            @Override
            public void onFailure() {
                failed.set(true);
            }
        });
        await(failed);

        assertTrue(failed.get());
        assertNull(LiveChannelManager.getInstance().getChannelInfo());
    }

    @Test
    public void answerWithAnErrorNumberIsNoData() {
        // A nonzero errno yields null even though data is present, and malformed text yields null
        // rather than an exception; with errno 0 the data is parsed.
        assertNull(LiveChannelManager.parse("{\"errno\":1002,\"errmsg\":\"no\",\"data\":{}}"));
        assertNull(LiveChannelManager.parse("not json"));
        assertEquals("A", LiveChannelManager.parse(
                "{\"errno\":0,\"data\":{\"liveTagInfo\":{\"checked\":\"A\"}}}").liveTagInfo.checked);
    }
}
