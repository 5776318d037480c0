/*
 * Fills a WatchHistoryManager with 45 records whose live ids are distinct and whose times rise,
 * then saves L0 again with the latest time. It checks that paging returns the newest record first
 * and keeps one record per live. 45 records must fill page 0 at PAGE_SIZE and leave 5 on page 1,
 * which holds only if PAGE_SIZE is 40. The test also checks deleting by live id and clearing
 * everything.
 */
package com.bralefen.profile.watchhistory.helper;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryManagerTest {

    /**
     * Builds a record whose anchor id is derived from the live id, e.g. "L3" gets anchor "aL3".
     */
    private static WatchHistoryBean bean(String liveId, long time) {
        WatchHistoryBean bean = new WatchHistoryBean();
        bean.liveid = liveId;
        bean.anchoruserid = "a" + liveId;
        bean.time = time;
        return bean;
    }

    @Test
    public void pagesAreNewestFirstAndOneRecordPerLive() {
        WatchHistoryManager manager = new WatchHistoryManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 45; i++) {
            manager.save(bean("L" + i, 1000 + i));
        }
        // L0 is saved again with time 5000, later than every other time (at most 1044). It must
        // replace L0's old record, so the total stays at 45.
        manager.save(bean("L0", 5000));

        List<WatchHistoryBean> first = manager.getHistoryByPage(0);
        assertEquals(WatchHistoryManager.PAGE_SIZE, first.size());
        assertEquals("L0", first.get(0).liveid);
        assertEquals(5, manager.getHistoryByPage(1).size());

        manager.deleteByLiveId("L0");
        // Once L0 is gone, L44, with time 1044, is the newest remaining record.
        assertEquals("L44", manager.getHistoryByPage(0).get(0).liveid);
        manager.clearAll();
        assertEquals(0, manager.getHistoryByPage(0).size());
    }
}
