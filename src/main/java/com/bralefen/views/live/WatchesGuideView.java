package com.bralefen.views.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

/**
 * The first-time hint over a live room telling the viewer to swipe up for the next room; a tap
 * (the owner's listener) or hide() removes it.
 */
public class WatchesGuideView extends FrameLayout {

    public WatchesGuideView(Context context) {
        this(context, null);
    }

    public WatchesGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        TextView hint = new TextView(context);
        hint.setText(R.string.beans_swipe_guide);
        hint.setTextColor(0xFFFFFFFF);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /** Set once the hint has been shown; the room readies it (prepare()) only for a viewer who has not seen it. */
    private static final String KEY_SHOWN = "watches_guide_shown";

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        PreferenceManagerLite.setBoolean(KEY_SHOWN, true);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean hasShown() {
        return PreferenceManagerLite.getBoolean(KEY_SHOWN, false);
    }

    /**
     * Readies the hint for a viewer who has not seen it; the hint is built with the view, so nothing
     * more is loaded. It comes up when the room shows it (show(): the first back or close while more
     * lives follow) and goes on a tap or with the room.
     */
    public void prepare() {
    }
}
