package com.bralefen.detail.debuginfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The testers' overlay (see DebugInfoManager) that shows the playing video's size.
 */
public class DebugLookView extends TextView {

    public DebugLookView(Context context) {
        super(context);
    }

    public DebugLookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        setText("video: " + width + "x" + height);
    }
}
