package com.bralefen.main.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The view holder of the app's feed and list adapters; tag names the list it belongs to, if any. */
public class FeedViewHolder extends RecyclerView.ViewHolder {

    public final String tag;

    /** When the item came on screen (display statistics report from here to now). */
    public long startTime = System.currentTimeMillis();

    public FeedViewHolder(View itemView) {
        this(itemView, null);
    }

    public FeedViewHolder(View itemView, String tag) {
        super(itemView);
        this.tag = tag;
    }

    /** The item is (again) on screen from now. */
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }
}
