/*
 * Turns ShareView into a vertical column and creates the title only on the first setTitle,
 * inserting it as the first child so it sits above the entries. Later setTitle calls only change
 * the text. setShareViewListener passes the listener on to ShareView's setListener.
 */
package com.bralefen.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * A share panel with a title line above its entries, for sheets that show it on their own page.
 */
public class OnePageShareView extends ShareView {

    private TextView titleView;

    public OnePageShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnePageShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setTitle(CharSequence title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            int pad = DisplayUtils.dpToPx(12);
            titleView.setPadding(pad, pad, pad, pad);
            // Index 0 puts the title above any entries that were added before it.
            addView(titleView, 0);
        }
        titleView.setText(title);
    }

    public void setShareViewListener(ShareViewListener listener) {
        setListener(listener);
    }
}
