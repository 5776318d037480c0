package com.bralefen.main.feed.linear.component;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import android.text.TextUtils;

import com.bralefen.bean.feed.VideoFeed;
import com.qihoo.videocloud.api.QHVCNet;

import java.util.HashSet;
import java.util.Set;

/**
 * Precaches the start of the videos a list shows on screen (as the video detail pager does for its
 * neighbours), whenever scrolling settles or the list lays out, so that opening one plays at once.
 * Each video is asked for once.
 */
public class VideoSchedulerManager extends RecyclerView.OnScrollListener {

    /** The video at an adapter position, or null where there is none. */
    public interface VideoSource {
        VideoFeed getVideoFeed(int position);
    }

    /** What the detail pager precaches of each video. */
    private static final int PRECACHE_SIZE = 800;

    private final VideoSource source;
    private final Set<String> precached = new HashSet<>();

    public VideoSchedulerManager(VideoSource source) {
        this.source = source;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkVisibleVideos(recyclerView);
        }
    }

    public void checkVisibleVideos(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int first = -1;
        int last = -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            first = min(grid.findFirstVisibleItemPositions(null));
            last = max(grid.findLastVisibleItemPositions(null));
        } else if (layoutManager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (first < 0 || last < first) {
            return;
        }
        for (int i = first; i <= last; i++) {
            VideoFeed feed = source.getVideoFeed(i);
            if (feed != null && !TextUtils.isEmpty(feed.mp4) && precached.add(feed.mp4)) {
                QHVCNet.doPrecache(feed.relateid, feed.mp4, PRECACHE_SIZE);
            }
        }
    }

    private static int min(int[] positions) {
        int result = -1;
        for (int p : positions) {
            if (p >= 0 && (result < 0 || p < result)) {
                result = p;
            }
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = -1;
        for (int p : positions) {
            result = Math.max(result, p);
        }
        return result;
    }
}
