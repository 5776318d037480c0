/*
 * Checks the hot channel's exposure reports against a local server that counts each reported item
 * under the displays collection. The router is a shared singleton, so each test starts a page
 * session with onPageShow and tearDown unregisters the page. One test checks that repeated
 * displays and clicks of an item count once until a refresh starts a new session. The other checks
 * that items seen while the page may not report are held back and sent once it may.
 */
package com.bralefen.main.statistic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The hot channel's exposure report: each shown item once per page session, only once the page may report. */
@RunWith(RobolectricTestRunner.class)
public class DisplayStatisticRouterTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        // INSTANCE lives across tests, so unregistering the page keeps one test's session from
        // reaching the next.
        DisplayStatisticRouter.INSTANCE.unregister("hot");
        server.stop();
    }

    /** How often the server counted the item, once it reached at least the expected count or 15 s passed. */
    private int count(String tjdot, int expected) throws InterruptedException {
        // The helper polls until the item's record exists and its count is at least expected, for
        // up to 15 s, and returns 0 when no record ever appeared. For example, with expected 2 and
        // a stored count of 1, it keeps idling until a second report lands or the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (server.store().find("displays", tjdot) == null
                || server.store().find("displays", tjdot).get("count").getAsInt() < expected)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return server.store().find("displays", tjdot) == null ? 0
                : server.store().find("displays", tjdot).get("count").getAsInt();
    }

    @Test
    public void shownItemsAreReportedOncePerSession() throws Exception {
        DisplayStatisticRouter router = DisplayStatisticRouter.INSTANCE;
        router.onPageShow("hot", true);
        router.onItemDisplay("hot", "t1");
        // A second display of t1 in the same session must not add to its count.
        router.onItemDisplay("hot", "t1");
        // A click on an item not shown before is reported as an exposure too, so t2 reaches a
        // count of 1.
        router.onItemClick("hot", "t2");

        assertEquals(1, count("t1", 1));
        assertEquals(1, count("t2", 1));

        // The same items after a refresh count again.
        router.onRefresh("hot");
        // After the refresh, a click on t1 reports it again, raising its count from 1 to 2.
        router.onItemClick("hot", "t1");
        assertEquals(2, count("t1", 2));
    }

    @Test
    public void nothingIsSentBeforeThePageMayReport() throws Exception {
        DisplayStatisticRouter router = DisplayStatisticRouter.INSTANCE;
        router.onPageShow("hot", false);
        router.onItemClick("hot", "t3");
        // Sleeping and then idling gives any report sent by mistake time to land before the
        // absence is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.store().find("displays", "t3"));

        // Allowing reports again sends the held item t3, and only once.
        router.onPageShow("hot", true);
        assertEquals(1, count("t3", 1));
    }
}
