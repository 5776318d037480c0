/*
 * Stacks a ring view under a circular avatar inset by 4 dp, so the ring shows in the gap around
 * it. showLiveEffect records the live flag, clears any running pulse, then either hides the ring
 * or shows it with an endless scale animation about its centre. isLiving reports the last flag
 * set.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.bralefen.bean.AuchorBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A round avatar that, while its user is live, has a ring pulsing around it (the ring grows to
 * the given scale and back).
 */
public class LivePowerRoundedView extends FrameLayout {
    private static final int RING_COLOR = 0xFFFF4F7B;
    private static final long PULSE_MS = 800;

    private final SimpleDraweeView avatarView;
    private final View ringView;
    private boolean living;

    public LivePowerRoundedView(Context context) {
        this(context, null);
    }

    public LivePowerRoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringView = new View(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is 2 dp rounded to pixels, but never below 1 px, so the ring stays visible at
        // very low densities.
        ring.setStroke(Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density)), RING_COLOR);
        ringView.setBackground(ring);
        // Hidden until showLiveEffect is called with true.
        ringView.setVisibility(GONE);
        // Added first, so it is drawn beneath the avatar, and its stroke shows only in the
        // avatar's inset margin.
        addView(ringView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        avatarView = new SimpleDraweeView(context);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        int inset = Math.round(4 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        lp.setMargins(inset, inset, inset, inset);
        addView(avatarView, lp);
    }

    /** frameUrl: a decoration over the avatar (none drawn when null). */
    public void setAvatar(String frameUrl, String avatarUrl) {
        FrescoImageLoader.getInstance().loadImage(avatarView, avatarUrl);
    }

    public void setAuthorBean(AuchorBean user) {
        setAvatar(null, user == null ? null : user.avatar);
    }

    /** Starts (or stops) the live ring; scale is how far it grows, e.g. 1.15 = 15 % wider. */
    public void showLiveEffect(boolean show, float scale) {
        living = show;
        // Clearing first makes repeated calls restart the pulse instead of stacking animations,
        // and leaves nothing running once the ring is hidden.
        ringView.clearAnimation();
        if (!show) {
            ringView.setVisibility(GONE);
            return;
        }
        ringView.setVisibility(VISIBLE);
        // The pivot is the ring's own centre, so it grows evenly outward. With scale 1.2 it goes
        // from full size to 1.2 times and back, 800 ms each way, until the next showLiveEffect
        // call.
        ScaleAnimation pulse = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(PULSE_MS);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        ringView.startAnimation(pulse);
    }

    public boolean isLiving() {
        return living;
    }
}
