package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that inflates the subclass's layout into itself when built and then lets
 * it find its views (initView).
 */
public class CustomConstraint extends ConstraintLayout {

    public CustomConstraint(Context context) {
        this(context, null);
    }

    public CustomConstraint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomConstraint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        initView();
    }

    /** The layout to inflate, or 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }
}
