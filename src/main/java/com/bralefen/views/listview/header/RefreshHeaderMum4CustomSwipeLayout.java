/*
 * Shows a single image whose picture follows the swipe layout's refresh state: a ready picture at
 * STATE_READY, an animation that is started at STATE_REFRESHING, and the idle picture for any
 * other state.
 */
package com.bralefen.views.listview.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabefen.swiperefresh.CustomSwipeRefreshLayout;
import com.qihoo.qchatkit.R;

/**
 * The chat kit's "Mum" pull-to-refresh look (RefreshHeaderMum) as the head view of a
 * CustomSwipeRefreshLayout: one picture while pulling, another once letting go would refresh, and
 * the loading animation while refreshing.
 */
public class RefreshHeaderMum4CustomSwipeLayout extends LinearLayout implements CustomSwipeRefreshLayout.CustomSwipeRefreshHeadLayout {

    private final ImageView image;

    public RefreshHeaderMum4CustomSwipeLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The idle picture, shown until the first state change.
        image.setImageResource(R.drawable.refresh_loading_11);
    }

    @Override
    public void onStateChange(CustomSwipeRefreshLayout.State lastState, CustomSwipeRefreshLayout.State currentState) {
        // Whatever the new state, a running loading animation is stopped before its drawable is
        // swapped out.
        stopAnimation();
        switch (currentState.getRefreshState()) {
            case CustomSwipeRefreshLayout.STATE_READY:
                image.setImageResource(R.drawable.refresh_loading_12);
                break;
            case CustomSwipeRefreshLayout.STATE_REFRESHING:
                image.setImageResource(R.drawable.refresh_loading_anim_im);
                Drawable drawable = image.getDrawable();
                // Only an AnimationDrawable is started; any other drawable just stays still.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
                break;
            // Every other state returns to the idle picture, so the head looks as it did when
            // first built.
            default:
                image.setImageResource(R.drawable.refresh_loading_11);
                break;
        }
    }

    private void stopAnimation() {
        Drawable drawable = image.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }
}
