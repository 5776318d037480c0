package com.bralefen.video.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Position of the shown video in the detail pager, as "current / count". It follows the pager
 * (next, previous) and the count grows when more videos are loaded.
 */
public class VideoPagerIndicators extends AppCompatTextView {

    private int count;
    private int current;
    private boolean showing = true;

    public VideoPagerIndicators(Context context) {
        this(context, null);
    }

    public VideoPagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
    }

    public void init(int count, int current) {
        this.count = count;
        this.current = current;
        update();
    }

    public void setCount(int count, int current) {
        init(count, current);
    }

    public void moveToNext(int position) {
        current = Math.min(position, Math.max(count - 1, 0));
        update();
    }

    public void moveToPrevious(int position) {
        current = Math.max(position, 0);
        update();
    }

    /** Whether the indicator is meant to be seen; the screen hides it on single videos. */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    private void update() {
        setText(count <= 0 ? "" : (current + 1) + " / " + count);
    }
}
