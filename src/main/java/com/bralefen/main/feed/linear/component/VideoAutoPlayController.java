package com.bralefen.main.feed.linear.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps at most one video of a linear feed list playing by itself: when the list comes to rest (or
 * startAutoPlay is called), the first row that can auto-play and whose video is shown in full
 * starts, and the row playing before it stops. A row that is recycled stops. Rows take part by
 * having an item view (or a view holder) that is an {@link AutoPlayItem}.
 */
public class VideoAutoPlayController extends RecyclerView.OnScrollListener {

    /** Told each time a row's video started by itself. */
    public interface Listener {
        void onAutoPlaySuccess();
    }

    /** A list row whose video can play by itself. */
    public interface AutoPlayItem {
        /** The view the video is shown in; only a row whose video view is shown in full starts. */
        View getAutoPlayView();

        /** Starts the video; false when it cannot play (no video, nothing to play from). */
        boolean startAutoPlay();

        void stopAutoPlay();
    }

    private Listener listener;
    private AutoPlayItem playing;
    private final Rect rect = new Rect();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            startAutoPlay(recyclerView, 0);
        }
    }

    /**
     * Plays the first fully shown auto-play row at adapter position fromPosition or below; when
     * there is none, the playing row stops.
     */
    public void startAutoPlay(RecyclerView recyclerView, int fromPosition) {
        if (recyclerView == null) {
            return;
        }
        AutoPlayItem candidate = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder == null || holder.getAdapterPosition() < fromPosition) {
                continue;
            }
            AutoPlayItem item = itemOf(holder);
            if (item != null && isFullyShown(item.getAutoPlayView())) {
                if (item == playing) {
                    return;
                }
                stopPlaying();
                if (item.startAutoPlay()) {
                    candidate = item;
                    break;
                }
            }
        }
        stopPlaying();
        if (candidate != null) {
            playing = candidate;
            if (listener != null) {
                listener.onAutoPlaySuccess();
            }
        }
    }

    /** Call from the list's RecyclerListener: a recycled row stops if it was playing. */
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        AutoPlayItem item = itemOf(holder);
        if (item != null && item == playing) {
            stopPlaying();
        }
    }

    /** Stops the playing row, if any. */
    public void stopPlaying() {
        if (playing != null) {
            playing.stopAutoPlay();
            playing = null;
        }
    }

    private static AutoPlayItem itemOf(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return null;
        }
        if (holder instanceof AutoPlayItem) {
            return (AutoPlayItem) holder;
        }
        return holder.itemView instanceof AutoPlayItem ? (AutoPlayItem) holder.itemView : null;
    }

    private boolean isFullyShown(View view) {
        return view != null && view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(rect)
                && rect.height() == view.getHeight();
    }
}
