package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading row shown inside a list while its next page loads.
 */
public class ViewItemLoading extends ViewLoading {

    public ViewItemLoading(Context context) {
        super(context);
    }

    public ViewItemLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
