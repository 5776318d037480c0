/*
 * Supplies the base dialog with a layout and an animation style, and keeps the loading view that
 * initViews finds. setMessage and showLoading pass their calls on to that view.
 */
package com.bralefen.focuslottery;

import android.content.Context;

import com.bralefen.views.common.BlackBGViewLoading;
import com.ixvavan.kuaiya.R;

/**
 * Full-screen loading dialog; use setMessage and showLoading only after initViews has found the
 * loading view.
 */
public class LotteryProgressDialog extends BaseLotteryDialog {
    private BlackBGViewLoading loadingView;

    public LotteryProgressDialog(Context context) {
        super(context, R.style.ud);
    }

    /**
     * Lets callers choose a theme instead of the ud style used by the one-argument constructor.
     */
    public LotteryProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.gc;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a2c;
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.jt);
    }

    /**
     * Throws a NullPointerException if called while loadingView is still null.
     */
    public void setMessage(String message) {
        loadingView.setLoadingText(message);
    }

    public void showLoading() {
        loadingView.startLoading();
    }

}
