package com.bralefen.main.explore.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.bean.TagBannerItem;

/** The banner of tag pages over the search page; a tapped banner item goes to the listener. */
public class TagsBannerView extends FrameLayout {

    public interface Listener {
        void onItemClick(int index, TagBannerItem item);
    }

    protected Listener listener;

    public TagsBannerView(Context context) {
        this(context, null);
    }

    public TagsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
