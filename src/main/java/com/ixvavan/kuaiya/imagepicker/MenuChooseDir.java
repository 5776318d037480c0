package com.ixvavan.kuaiya.imagepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The photo picker's folder menu: a panel (holding the folder list) that slides down from under
 * the title bar and back up out of sight, after which it is gone.
 */
public class MenuChooseDir extends FrameLayout {

    public MenuChooseDir(Context context) {
        super(context);
    }

    public MenuChooseDir(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuChooseDir(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Slides the panel in over duration ms. */
    public void showMenu(int duration) {
        setVisibility(VISIBLE);
        animate().cancel();
        // before the first layout the height is 0, so the panel then simply appears
        setTranslationY(-getHeight());
        animate().translationY(0).setDuration(duration).setListener(null).start();
    }

    /** Slides the panel out over duration ms and hides it. */
    public void hideMenu(int duration) {
        animate().cancel();
        animate().translationY(-getHeight()).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setVisibility(GONE);
                }
            }
        }).start();
    }
}
