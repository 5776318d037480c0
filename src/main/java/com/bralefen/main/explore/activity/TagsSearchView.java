/*
 * Builds a vertical list of tappable text rows from a feed's tags, one row per tag in list order.
 * Each row's click handler reads the listener field only when tapped, so a listener set after
 * setData still receives the taps.
 */
package com.bralefen.main.explore.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.TagBannerItem;
import com.bralefen.bean.TagsBannerFeed;

import java.util.List;

/** The hot searches of the search page: one word a row; a tapped word goes to the listener with its position. */
public class TagsSearchView extends LinearLayout {

    public interface Listener {
        void onItemClick(int index, TagBannerItem item);
    }

    private Listener listener;

    public TagsSearchView(Context context) {
        this(context, null);
    }

    public TagsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation stacks the word rows that setData adds, top to bottom.
        setOrientation(VERTICAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(TagsBannerFeed feed) {
        // Clearing first makes each call replace the rows rather than add to them; a null feed or
        // a null tag list leaves the view empty.
        removeAllViews();
        List<TagBannerItem> tags = feed == null ? null : feed.tags;
        if (tags == null) {
            return;
        }
        // Eight density-independent pixels in pixels; at density 2.0 this gives 16 px of padding
        // on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            final int index = i;
            final TagBannerItem item = tags.get(i);
            TextView word = new TextView(getContext());
            word.setText(item.name);
            word.setTextColor(0xFF333333);
            word.setGravity(Gravity.CENTER_VERTICAL);
            word.setPadding(padding, padding, padding, padding);
            // The lambda captures the per-loop copies index and item, so row i always reports i
            // and its own tag.
            word.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(index, item);
                }
            });
            addView(word);
        }
    }
}
