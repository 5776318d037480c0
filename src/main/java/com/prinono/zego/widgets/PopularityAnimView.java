package com.prinono.zego.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.utils.NumberUtils;
import com.ixvavan.kuaiya.R;

/**
 * The room's heat (popularity) on the watch screen. A rise counts up to the new value; the highest
 * heat of the live is kept for the popularity panel.
 */
public class PopularityAnimView extends AppCompatTextView {

    private static final long COUNT_UP_MS = 600;

    private long currentHeat;
    private long highestHeat;
    private ValueAnimator animator;

    public PopularityAnimView(Context context) {
        this(context, null);
    }

    public PopularityAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show(0);
    }

    public long getCurrentHeat() {
        return currentHeat;
    }

    public long getHighestHeat() {
        return highestHeat;
    }

    /** A heat update from the room's messages. */
    public void updateHeat(long current, long highest) {
        long from = currentHeat;
        currentHeat = current;
        highestHeat = Math.max(highest, current);
        if (animator != null) {
            animator.cancel();
        }
        if (current > from && isShown()) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(COUNT_UP_MS);
            animator.addUpdateListener(a -> show(from + (long) ((current - from) * a.getAnimatedFraction())));
            animator.start();
        } else {
            show(current);
        }
    }

    /** Back to no heat (leaving the room). */
    public void clear() {
        if (animator != null) {
            animator.cancel();
        }
        currentHeat = 0;
        highestHeat = 0;
        show(0);
    }

    private void show(long heat) {
        setText(getContext().getString(R.string.popularity_heat_media, NumberUtils.formatNumber(heat)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            show(currentHeat);
        }
    }
}
