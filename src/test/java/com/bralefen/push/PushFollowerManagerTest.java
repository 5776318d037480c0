/*
 * Checks that the follower store pages its entries newest first by a time cursor and handles a
 * repeated trace id. Five followers with times 100 to 500 are saved, then a duplicate of "t5" is
 * saved with the flag false and later with true. The false save leaves both the count and the
 * stored text unchanged, and the true save overwrites the text.
 */
package com.bralefen.push;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.bralefen.push.bean.PushFollowerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushFollowerManagerTest {

    /**
     * Only trace id, time and text are set; every other field keeps its default.
     */
    private static PushFollowerBean follower(String traceId, long time, String text) {
        PushFollowerBean bean = new PushFollowerBean();
        bean.mTraceid = traceId;
        bean.mTime = time;
        bean.mText = text;
        return bean;
    }

    @Test
    public void followersArePagedNewestFirstByCursorTime() {
        PushFollowerManager manager = new PushFollowerManager(RuntimeEnvironment.getApplication());
        List<PushFollowerBean> list = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            list.add(follower("t" + i, i * 100, "f" + i));
        }
        manager.saveFollowers(list, true);
        // Saving "t5" again with false adds no row and keeps the stored text "f5", so the count
        // below stays 5.
        manager.saveFollowers(Arrays.asList(follower("t5", 500, "again")), false);

        assertEquals(5, manager.getFollowerCount());
        // A cursor of 0 starts at the newest entry, giving times 500 and 400.
        List<PushFollowerBean> first = manager.queryFollowers(0, 2);
        assertEquals("f5", first.get(0).mText);
        assertEquals(400, first.get(1).mTime);
        // Passing the last row's time, 400, as the cursor returns only older rows, 300 and 200, so
        // no row repeats across pages.
        List<PushFollowerBean> next = manager.queryFollowers(first.get(1).mTime, 2);
        assertEquals(300, next.get(0).mTime);
        assertEquals(200, next.get(1).mTime);

        // With true, the same trace id overwrites the stored text.
        manager.saveFollowers(Arrays.asList(follower("t5", 500, "replaced")), true);
        assertEquals("replaced", manager.queryFollowers(0, 1).get(0).mText);
    }
}
