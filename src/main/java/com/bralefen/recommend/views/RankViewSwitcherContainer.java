package com.bralefen.recommend.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The search page's rank board: its child views (one rank each) are shown one at a time, the next
 * one every few seconds while switching runs. The page starts switching when it is shown and
 * stops it when it stops.
 */
public class RankViewSwitcherContainer extends FrameLayout {

    static final long SWITCH_INTERVAL_MS = 3000;

    private int current;
    private boolean switching;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!switching) {
                return;
            }
            if (getChildCount() > 1) {
                show((current + 1) % getChildCount());
            }
            postDelayed(this, SWITCH_INTERVAL_MS);
        }
    };

    public RankViewSwitcherContainer(Context context) {
        super(context);
    }

    public RankViewSwitcherContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startSwitching() {
        if (switching) {
            return;
        }
        switching = true;
        show(Math.min(current, Math.max(0, getChildCount() - 1)));
        postDelayed(next, SWITCH_INTERVAL_MS);
    }

    public void stopSwitching() {
        switching = false;
        removeCallbacks(next);
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSwitching();
        super.onDetachedFromWindow();
    }
}
