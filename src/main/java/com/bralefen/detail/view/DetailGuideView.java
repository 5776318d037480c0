/*
 * Covers the page with a translucent black layer and a centred white tip; the tag given to
 * setGuideTag picks the tip's text and forms the preference key. A tap stores that key as true,
 * then calls the listener, which must remove the view.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * A one-time tip over a detail page (tag "tag_double_click": double tap to like). A tap anywhere
 * dismisses it and records the tag, so hasGuided then stays true for it.
 */
public class DetailGuideView extends FrameLayout implements View.OnClickListener {

    public interface DetailGuideListener {
        void onGuideDismissed();
    }

    /**
     * One key per tag, e.g. "tag_double_click" is stored as "detail_guide_shown_tag_double_click".
     */
    static final String KEY_PREFIX = "detail_guide_shown_";

    private final TextView tipView;
    private String guideTag;
    private DetailGuideListener listener;

    public DetailGuideView(Context context) {
        super(context);
        // Alpha 0x99 is 153 of 255, about 60% opaque.
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(16);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public static boolean hasGuided(String tag) {
        return PreferenceManagerLite.getBoolean(KEY_PREFIX + tag, false);
    }

    public void setGuideTag(String tag) {
        guideTag = tag;
        // Any other tag gets an empty tip but is still recorded on tap.
        tipView.setText(TextUtils.equals(tag, "tag_double_click") ? "双击屏幕，为作品点赞" : "");
    }

    public void setGuideListener(DetailGuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no tag nothing is stored, so hasGuided stays false and the tip would show again.
        if (!TextUtils.isEmpty(guideTag)) {
            PreferenceManagerLite.setBoolean(KEY_PREFIX + guideTag, true);
        }
        if (listener != null) {
            listener.onGuideDismissed();
        }
    }
}
