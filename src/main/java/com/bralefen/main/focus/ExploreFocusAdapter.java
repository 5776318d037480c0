package com.bralefen.main.focus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The focus tab's adapter, of which the build holds only what its callers name: the holder of a
 * two-column feed card, which ExploreFocusItemDecoration spaces as a mirrored pair.
 */
public class ExploreFocusAdapter {

    /** A feed card of the two-column focus grid. */
    public static class FocusFeedGridViewHolder extends RecyclerView.ViewHolder {
        public FocusFeedGridViewHolder(View itemView) {
            super(itemView);
        }
    }
}
