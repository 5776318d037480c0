/*
 * Gives the live schedule the lives currently on screen in a hot list. It reads the first and last
 * visible positions from the layout manager and asks the adapter for the lives between them; the
 * adapter skips non-live rows in that range.
 */
package com.bralefen.main.exploretag;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.exploretag.hot.ExploreHotGridAdapter;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;

import java.util.Collections;
import java.util.List;

/** The lives a hot list shows on screen now, for the live schedule. */
public class ScheduleHelperImpl implements LiveScheduleForRecyclerView.ScheduleHelper {

    private final LinearLayoutManager layoutManager;
    private final ExploreHotGridAdapter adapter;

    public ScheduleHelperImpl(LinearLayoutManager layoutManager, ExploreHotGridAdapter adapter) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }

    @Override
    public List<LiveFeed> getFeeds() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 when nothing is visible, and an empty list is
        // returned in that case.
        if (first < 0 || last < first) {
            return Collections.emptyList();
        }
        return adapter.getLiveFeeds(first, last);
    }
}
