package com.bralefen.views.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

/**
 * A one-line ticker that switches between its items with a slide: a subclass gives the item count,
 * makes the views and binds an item into one. showNextItem moves on (wrapping round); the listener
 * hears when the switcher is attached to or detached from a window, to start or stop the cycle.
 */
public abstract class CustomViewSwitcher<V extends View> extends ViewSwitcher {

    public interface OnAttachListener {
        void onAttach();

        void onDetach();
    }

    private int index;
    private OnAttachListener onAttachListener;

    public CustomViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> createView(getContext()));
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public abstract int getItemCount();

    protected abstract V createView(Context context);

    protected abstract void bindView(V view, int index);

    /** Shows the first item again (after the data changed). */
    @SuppressWarnings("unchecked")
    public void refresh() {
        index = 0;
        if (getItemCount() > 0) {
            bindView((V) getCurrentView(), index);
        }
    }

    @SuppressWarnings("unchecked")
    public void showNextItem() {
        int count = getItemCount();
        if (count < 2) {
            return;
        }
        index = (index + 1) % count;
        bindView((V) getNextView(), index);
        showNext();
    }

    public void setOnAttachListener(OnAttachListener listener) {
        this.onAttachListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onAttachListener != null) {
            onAttachListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (onAttachListener != null) {
            onAttachListener.onDetach();
        }
        super.onDetachedFromWindow();
    }
}
