/*
 * Wraps an activity's content so a rightward drag from the left edge pulls the page along and, on
 * release, closes the screen or slides the page back. onPostCreate must follow onActivityCreate
 * and run once the decor view holds its content child, which it moves into a SwipeLayer; until
 * then layer and findViewById stay null.
 */
package com.bralefen.views.swipelayout.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets a screen be closed by dragging it to the right from its left edge. onActivityCreate makes
 * the window see-through behind the page; onPostCreate wraps the page in a layer that follows
 * the finger and finishes the activity when let go past a third of the width.
 */
public class SwipeBackActivityHelper {

    private final Activity activity;
    private SwipeLayer layer;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onPostCreate() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Nothing to wrap yet, or already wrapped, so a second call leaves the hierarchy as it is.
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeLayer) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layer = new SwipeLayer(activity);
        layer.addView(content);
        decor.addView(layer);
    }

    public View findViewById(int id) {
        return layer != null ? layer.findViewById(id) : null;
    }

    private class SwipeLayer extends FrameLayout {
        private final int edge;
        private final int touchSlop;
        private float downX;
        private boolean dragging;

        SwipeLayer(Activity activity) {
            super(activity);
            // The edge zone is 24dp wide; a touch that starts further right never starts a drag.
            edge = (int) (24 * getResources().getDisplayMetrics().density);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        private View page() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a move that began in the edge zone and has gone right by more than the
                    // touch slop takes the gesture from the page's children; until then they keep
                    // it.
                    if (downX <= edge && ev.getX() - downX > touchSlop) {
                        dragging = true;
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View page = page();
            if (page == null) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return downX <= edge;
                case MotionEvent.ACTION_MOVE:
                    // The page follows the finger but is never pulled left of its resting place.
                    page.setTranslationX(Math.max(0, ev.getX() - downX));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Letting go, or a cancel, past a third of the width finishes the activity;
                    // otherwise the page animates back over 150 ms.
                    if (page.getTranslationX() > getWidth() / 3f) {
                        activity.finish();
                    } else {
                        page.animate().translationX(0).setDuration(150).start();
                    }
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
