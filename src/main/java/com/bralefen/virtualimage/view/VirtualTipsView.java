/*
 * Holds a static tips layout inflated from a resource when the view is built, with no behavior of
 * its own.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixvavan.kuaiya.R;

public class VirtualTipsView extends RelativeLayout {
    /**
     * There is no single-argument constructor, so this view can be built only with an
     * `AttributeSet`, as XML inflation does.
     */
    public VirtualTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.aqa,this);
    }

    public VirtualTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }
}
