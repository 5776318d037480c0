package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of simple composite views. The subclass builds its content in initView, called from its
 * own constructor once its fields are ready; initData runs once, when the view is first attached,
 * so what the screen sets on the view after inflating it is there by then.
 */
public class BaseView extends FrameLayout {

    /** The loading / error cover made by initLoadingManager. */
    protected LoadingManager loadingManager;
    /** The state cover made by setContentContainer; tapping its error calls onRetry. */
    protected LoadingManager stateView;
    private boolean dataInitialised;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
    }

    /** Loads the view's data; a tap on the error cover runs it again. */
    public void initData() {
    }

    /** Inflates layoutId into this view. */
    protected void setContentLayout(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    /** Covers container with the loading cover; tapping its error runs initData again. */
    protected void initLoadingManager(ViewGroup container) {
        loadingManager = new LoadingManager(container, this::initData, 0);
    }

    /** Puts the state cover over container, showing the content until a state is shown. */
    protected void setContentContainer(ViewGroup container) {
        stateView = new LoadingManager(container, this::onRetry, 0);
        stateView.reset();
    }

    /** The state cover's error was tapped. */
    public void onRetry() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!dataInitialised) {
            dataInitialised = true;
            initData();
        }
    }
}
