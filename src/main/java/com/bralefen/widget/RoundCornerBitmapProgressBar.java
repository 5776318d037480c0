package com.bralefen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A rounded progress bar that takes its range and value as ints (the club score bar): the track
 * with the part value/max filled, as SimpleProgressBar draws it.
 */
public class RoundCornerBitmapProgressBar extends SimpleProgressBar {

    public RoundCornerBitmapProgressBar(Context context) {
        super(context);
    }

    public RoundCornerBitmapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int max) {
        setMax(max);
    }

    public void setProgressValue(int progress) {
        setProgress(progress);
    }
}
