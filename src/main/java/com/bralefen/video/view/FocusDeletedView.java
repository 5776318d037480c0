package com.bralefen.video.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Covers the video detail page when its video is gone or the list ended: a tip in the middle and
 * a close control at the top left, the only way out of this state.
 */
public class FocusDeletedView extends FrameLayout {

    private final TextView tipView;
    private final TextView closeView;

    public FocusDeletedView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
        setClickable(true);
        tipView = new TextView(context);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeView = new TextView(context);
        closeView.setText("\u2715");
        closeView.setTextColor(0xFFFFFFFF);
        closeView.setTextSize(22);
        int pad = DisplayUtils.dip2px(context, 14);
        closeView.setPadding(pad, pad, pad, pad);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
