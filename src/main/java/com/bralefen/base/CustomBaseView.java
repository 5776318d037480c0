package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A FrameLayout that inflates the subclass's layout into itself when built and then lets it find
 * its views (initView, or initViews in the older subclasses).
 */
public class CustomBaseView extends FrameLayout {

    public CustomBaseView(Context context) {
        this(context, null);
    }

    public CustomBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        initView();
        initViews();
    }

    /** The layout to inflate, or 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initViews() {
    }
}
