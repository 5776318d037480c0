/*
 * FrameLayout that shows a spinning loading indicator, shows an error panel with a retry button,
 * or hides both. Both constructors inflate the same layout and look up the child views.
 * showLoading, showError and hide set the visibility of the whole layout and of its two panels,
 * and they start or cancel one shared rotation animation. A tap on retry goes to the callback
 * given through setCallBack.
 */
package com.bralefen.live.commnet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ixvavan.kuaiya.R;

public class CommentStatusLayout extends FrameLayout {

    private View errorView;
    private View loadingView;
    private View refreshButton;
    private View loadingIcon;
    private Animation rotateAnimation;
    private ViewStateLayoutCallBack callBack;

    public CommentStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.kt, this);
        errorView = findViewById(R.id.c2p);
        loadingView = findViewById(R.id.aiv);
        refreshButton = findViewById(com.qihoo.qchatkit.R.id.refresh_btn);
        loadingIcon = findViewById(R.id.c2n);

        // Turns from 360 down to 0 degrees around the icon's own centre (pivot 0.5, 0.5 relative
        // to itself), so it spins counter-clockwise. Each full turn takes 700 ms and it repeats
        // indefinitely with RESTART.
        rotateAnimation = new RotateAnimation(360.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f  ,
                Animation.RELATIVE_TO_SELF, 0.5f );
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(700);
        loadingIcon.setAnimation(rotateAnimation);

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read when the tap happens, so one set after construction still
                // gets the tap. Taps before any callback is set, or after null is set, do nothing.
                if (callBack != null) {
                    callBack.onRetry();
                }

            }
        });
    }

    public void setCallBack(ViewStateLayoutCallBack callBack) {
        this.callBack = callBack;
    }

    public void hide() {
        this.setVisibility(View.GONE);
        // hide cancels the rotation just as showError does, so the spinner is stopped whenever the
        // loading panel is not visible.
        rotateAnimation.cancel();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(GONE);
    }

    public void showLoading() {
        this.setVisibility(VISIBLE);
        // The spinner is started when loading is shown and cancelled in showError.
        loadingIcon.startAnimation(rotateAnimation);
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void showError() {
        this.setVisibility(VISIBLE);
        rotateAnimation.cancel();
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public CommentStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface ViewStateLayoutCallBack{
        void onRetry();
    }
}
