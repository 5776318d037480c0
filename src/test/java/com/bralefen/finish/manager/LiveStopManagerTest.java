package com.bralefen.finish.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveStopManagerTest {

    private StandInServer server;

    /** Keeps what a listener heard: the bean, or the errno of a failure. */
    static class Heard implements ModelRequestListener<LiveAchievementBean> {
        final AtomicReference<LiveAchievementBean> bean = new AtomicReference<>();
        /**
         * Starts at Integer.MIN_VALUE so an errno that was never set differs from any real one, -1
         * and 0 included.
         */
        final AtomicInteger errno = new AtomicInteger(Integer.MIN_VALUE);
        /**
         * Counts both success and failure, so await can wait for whichever comes. onAsyncResponse
         * is not counted.
         */
        final AtomicInteger calls = new AtomicInteger();

        @Override
        public void onResponse(LiveAchievementBean response) {
            bean.set(response);
            calls.incrementAndGet();
        }

        @Override
        public void onFailure(HttpError error, int errno, String msg, LiveAchievementBean response) {
            this.errno.set(errno);
            calls.incrementAndGet();
        }

        @Override
        public void onAsyncResponse(LiveAchievementBean response) {
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
        // The manager is a process-wide instance, so clearing it here keeps one test's cached
        // result out of the next.
        LiveStopManager.getInstance().release();
    }

    @After
    public void stopServer() {
        LiveStopManager.getInstance().release();
        server.stop();
    }

    /**
     * Does not assert. A timeout surfaces as the test's own assertions failing on unset values.
     */
    private static void await(Heard heard, int calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (heard.calls.get() < calls && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void stoppingALiveKeepsItsAchievementForTheFinishScreen() throws Exception {
        Heard live = new Heard();
        LiveStopManager.getInstance().stopLive(0, "1001", "log-1", live);
        await(live, 1);

        LiveAchievementBean bean = live.bean.get();
        assertEquals(87, bean.score);
        assertEquals(12, bean.rank);
        assertEquals(3450, bean.beans);
        assertEquals(0, bean.state);
        assertEquals(2, bean.chart.size());
        assertEquals("Income", bean.chart.get(1).name);
        // The cached achievement is the very object delivered to the listener, not an equal copy.
        assertSame(bean, LiveStopManager.getInstance().getCachedAchievement());

        // The finish screen opened next gets the kept achievement at once, without a request.
        Heard finish = new Heard();
        LiveStopManager.getInstance().requestStopLive(finish);
        // No await is needed here. The bean is delivered during the call itself.
        assertSame(bean, finish.bean.get());
    }

    @Test
    public void aFailedStopIsSentAgainWhenTheFinishScreenAsksAndForgottenOnRelease() throws Exception {
        Heard live = new Heard();
        // With these arguments the server fails the stop with errno 1001.
        LiveStopManager.getInstance().reportStop(60, "404", "1", live);
        await(live, 1);
        assertEquals(1001, live.errno.get());
        // A failure caches nothing.
        assertNull(LiveStopManager.getInstance().getCachedAchievement());

        Heard finish = new Heard();
        LiveStopManager.getInstance().requestStopLive(finish);
        // Unlike the cached case, this reply comes back later, so it has to be awaited.
        await(finish, 1);
        assertEquals(1001, finish.errno.get());

        LiveStopManager.getInstance().release();
        Heard after = new Heard();
        LiveStopManager.getInstance().requestStopLive(after);
        // After release the reply is synchronous, with errno -1 and no bean.
        assertEquals(-1, after.errno.get());
        assertTrue(after.bean.get() == null);
    }
}
