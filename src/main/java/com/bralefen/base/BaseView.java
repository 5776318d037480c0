package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of simple composite views. The subclass builds its content in initView, called from its
 * own constructor once its fields are ready.
 */
public class BaseView extends FrameLayout {

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
    }
}
