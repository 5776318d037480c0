package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area at the top of a voice-only live room (the anchor's seat), laid out by its room.
 */
public class AudioLiveHeadView extends FrameLayout {

    public AudioLiveHeadView(Context context) {
        super(context);
    }

    public AudioLiveHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
