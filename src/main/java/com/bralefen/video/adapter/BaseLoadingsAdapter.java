/*
 * Subclasses only map an item to its id and cover; the list is replaced by setData or extended by
 * addVideos, each followed by notifyDataSetChanged. Page views are kept in a position-keyed map
 * from instantiateItem until destroyItem, and getLoadingView and hideLoading read that map, so
 * they find nothing for pages the pager has dropped.
 */
package com.bralefen.video.adapter;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.views.live.LiveLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the video detail pager: one loading view per video, showing the video's cover until
 * the shared page view plays it. The default page is reported once its view exists, so the screen
 * can start it.
 */
public abstract class BaseLoadingsAdapter extends PagerAdapter {

    public interface VideoLoadingsCallback {
        void onDefaultPageSelected(int defaultPos);

        /** A page's loading view was created. */
        void onLoadingStart();
    }

    protected final List<Parcelable> feeds = new ArrayList<>();
    private final SparseArray<LiveLoadingView> loadingViews = new SparseArray<>();
    private VideoLoadingsCallback loadingsCallback;
    private int defaultPosition = -1;
    private boolean defaultReported;

    public void setLoadingsCallback(VideoLoadingsCallback callback) {
        this.loadingsCallback = callback;
    }

    public void setDefaultPosition(int position) {
        this.defaultPosition = position;
        // Clearing the flag lets the new default be reported once more, even when it is the same
        // position again.
        this.defaultReported = false;
    }

    public void setData(List<? extends Parcelable> data) {
        feeds.clear();
        if (data != null) {
            feeds.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appending leaves existing positions unchanged, so the stored loading views and the default
     * position stay valid; a null or empty page does not refresh the pager.
     */
    public void addVideos(List<? extends Parcelable> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        feeds.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    public Object getItem(int position) {
        // Out-of-range positions give null, e.g. position 3 of a three-item list, and subclasses
        // then return a null id or cover for it.
        return position >= 0 && position < feeds.size() ? feeds.get(position) : null;
    }

    public Object getFeed(int position) {
        return getItem(position);
    }

    /** Id of the video at the position; null outside the list. */
    public String getFeedId(int position) {
        Object item = getItem(position);
        return item == null ? null : getFeedId(item);
    }

    protected abstract String getFeedId(Object item);

    protected abstract String getCoverUrl(Object item);

    public LiveLoadingView getLoadingView(int position) {
        return loadingViews.get(position);
    }

    public void hideLoading(int position) {
        LiveLoadingView view = loadingViews.get(position);
        if (view != null) {
            view.hide();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        LiveLoadingView view = new LiveLoadingView(container.getContext());
        view.pagePosition = position;
        view.setCover(getCoverUrl(getItem(position)));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingViews.put(position, view);
        if (loadingsCallback != null) {
            loadingsCallback.onLoadingStart();
            // Reported only the first time the default page's view is created, so a page recreated
            // after scrolling back does not report again; with no callback set, the report is
            // skipped and the flag stays clear.
            if (position == defaultPosition && !defaultReported) {
                defaultReported = true;
                // Posted to the view's queue so the screen hears of the page after instantiateItem
                // has returned and the view is in the container; the callback is checked again
                // because it may have been cleared in between.
                view.post(() -> {
                    if (loadingsCallback != null) {
                        loadingsCallback.onDefaultPageSelected(position);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // Removed only when the map still holds this very view, so a newer view created for the
        // same position is kept.
        if (loadingViews.get(position) == view) {
            loadingViews.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
